/*
 * Starts the app from its launcher intent, as the system would, and waits past the start delays.
 * It then prints the view tree and saves a PNG screenshot to target/launcher.png. It asserts
 * nothing.
 */
package com.velvotor.androidai

import android.app.Activity
import android.graphics.Bitmap
import androidx.core.view.drawToBitmap
import java.io.File
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as Android would (not a test: surefire does not pick this name up):
 * mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher : AppTest() {
    @Test
    fun launch() {
        // Throws if the manifest declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("launch intent: $intent")
        // Robolectric starts no providers, so process lifecycle must be started before the
        // activity.
        startProcessLifecycle(app)
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        // The app keeps the base URL from its resources, because nothing points it at the mock
        // server.
        idle(4000) // past the banner's 3 s delay and the ad SDK's start
        print(viewTree(activity.window.decorView))
        val file = File("target/launcher.png")
        // NATIVE graphics mode makes drawToBitmap render real pixels. PNG is lossless, so the
        // quality value of 100 has no effect.
        file.outputStream().use { activity.window.decorView.rootView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${file.path}")
    }
}

/*
 * Shared base for the app's Robolectric tests. It launches MainActivity against a local
 * MockWebServer, drives the main looper's fake clock, and offers helpers that read texts and
 * clickable nodes from Compose semantics and print the view tree. Every launch points the app at
 * the server and starts process-lifecycle tracking. The After step tears down the activities and
 * resets static state so one test cannot leak into the next.
 */
package com.velvotor.androidai

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.velvotor.androidai.main.MainActivity
import java.time.Duration
import loyalads.AdFill
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import org.junit.After
import org.junit.Assert.fail
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Does Android's part around the app: Robolectric creates JumpstartApplication from the manifest; the
 * tests start androidx.startup's provider (Robolectric starts none) and launch MainActivity. The app's
 * static state (ProcessLifecycleOwner, the SDK flag) outlives a test, so each test ends its activities.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Read on every use, because each test gets its own application.
     */
    val app get() = RuntimeEnvironment.getApplication() as JumpstartApplication
    /**
     * Every controller launched, so endProcess can end the ones still alive.
     */
    private val controllers = mutableListOf<ActivityController<MainActivity>>()

    /** The app's server; it answers what a test enqueues, else 404. */
    val server = MockWebServer().apply { (dispatcher as QueueDispatcher).setFailFast(true) }

    /**
     * The server answers with 404 as soon as its queue is empty, rather than blocking the request.
     */
    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)): ActivityController<MainActivity> {
        app.baseUrl = server.url("/").toString().trimEnd('/')
        startProcessLifecycle(app)
        // setup takes the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { controllers += it }
    }

    /**
     * Moves the paused main looper's clock forward and runs every task that falls due; 0 runs only
     * what is due now.
     */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Waits for work off the main thread (HTTP) while running the main looper. */
    fun waitFor(what: String, condition: () -> Boolean) {
        // 500 rounds with a 10 ms sleep each allow about five seconds before failing.
        repeat(500) {
            idle()
            if (condition()) return
            // The sleep gives background threads, such as the HTTP client, time to progress
            // between looper runs.
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** Ends the test as the process would end: activities gone, static state as at start, ads filling. */
    @After
    fun endProcess() {
        // Only live activities are ended; ones a test already destroyed are left alone.
        controllers.filterNot { it.get().lifecycle.currentState == Lifecycle.State.DESTROYED }
            .forEach { it.pause().stop().destroy() }
        // Lets delayed lifecycle events, such as ON_STOP 700 ms later, run before the observer is
        // removed.
        idle(1000)
        // ProcessLifecycleOwner is static, so without this the next test's lifecycle events would
        // also reach this app's manager.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(app.appOpenAdManager)
        // Clears the static SDK-initialised flag so the next test starts with the SDK not started.
        forget(JumpstartApplication::class.java, "initialized", false)
        forget(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance", null) // holds the first Application
        // A test may have turned ad fill off; the next one expects it on.
        AdFill.available = true
        server.shutdown()
    }
}

/**
 * Sets a static field through reflection, private ones included. A wrong name throws
 * NoSuchFieldException.
 */
private fun forget(type: Class<*>, staticField: String, value: Any?) =
    type.getDeclaredField(staticField).apply { isAccessible = true }.set(null, value)

/** What androidx.startup's InitializationProvider does on a device: ProcessLifecycleOwner follows this app's activities. */
fun startProcessLifecycle(app: Application) {
    // The first call starts the provider, which discovers and runs the manifest's initialisers.
    // Once ProcessLifecycleInitializer is recorded as discovered, later calls run its create
    // directly instead.
    if (AppInitializer.getInstance(app).isEagerlyInitialized(ProcessLifecycleInitializer::class.java)) {
        ProcessLifecycleInitializer().create(app)
    } else {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }
}

/** The texts of a ComposeView's semantics tree. */
fun texts(view: ComposeView): List<String> = texts((view.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode)

/**
 * Depth-first, each node's own texts before its children's. Unmerged nodes make each Text appear
 * once.
 */
private fun texts(node: SemanticsNode): List<String> =
    node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }

/** The clickable node that holds [text]. */
fun clickable(view: ComposeView, text: String): SemanticsNode {
    // Returns the nearest clickable node on the path from the matching node up to the root, or the
    // root if none on that path is clickable. A leaf matches when its own texts contain text, and
    // children are searched before the node itself.
    fun find(node: SemanticsNode): SemanticsNode? =
        node.children.firstNotNullOfOrNull { find(it) }?.let { if (SemanticsActions.OnClick in it.config) it else node }
            ?: node.takeIf { text in node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } }
    // Throws a NullPointerException when no node holds the text.
    return find((view.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode)!!
}

/** The view tree as indented lines: class, id, bounds, visibility, and Compose texts. */
fun viewTree(view: View, depth: Int = 0): String {
    // Uses the id's resource entry name, or the bare number when the id is not a resource.
    val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("${view.id}") else ""
    val shown = if (view.visibility == View.VISIBLE) "" else " gone"
    // A ComposeView lists its texts instead of its children, which are not walked.
    val compose = if (view is ComposeView && view.childCount > 0) " ${texts(view)}" else ""
    // Two spaces per level. For example, depth 1 gives "  FrameLayout content [0,0-320,470]", with
    // " gone" added when the view is not visible.
    val line = "  ".repeat(depth) + "${view.javaClass.simpleName} $id [${view.left},${view.top}-${view.right},${view.bottom}]$shown$compose\n"
    val children = if (view is ViewGroup && view !is ComposeView) (0 until view.childCount).map { view.getChildAt(it) } else emptyList()
    return line + children.joinToString("") { viewTree(it, depth + 1) }
}

/*
 * Wires MainActivity from the application's shared objects; any other subclass passes straight
 * through to the Hotwire activity.
 */
package com.velvotor.androidai.main

import android.os.Bundle
import app.BaseApplication
import dev.hotwire.navigation.activities.HotwireActivity

/** Fills the activity's `@Inject` fields from the app's objects before onCreate reads them. */
abstract class BaseActivity : HotwireActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Throws ClassCastException if the running application is not a BaseApplication.
        val app = application as BaseApplication
        if (this is MainActivity) {
            // Reading these properties builds the lazy ones on first use. appUrls needs the
            // application's baseUrl, which the application's onCreate has set before any activity
            // is created.
            hotwireInitializer = app.hotwireInitializer
            appUrls = app.appUrls
            paywallManager = app.paywallManager
        }
        super.onCreate(savedInstanceState)
    }
}

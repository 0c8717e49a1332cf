/*
 * Checks what the user sees and where the navigator goes on the main screen, with the mock server
 * supplying the tab list and Robolectric standing in for permissions and settings. Each test
 * launches MainActivity through AppTest, then reads Compose semantics and the navigator's
 * location.
 */
package com.velvotor.androidai

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import com.velvotor.androidai.main.MainActivity
import com.velvotor.androidai.main.MainViewModel
import com.velvotor.androidai.main.UiState
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class MainScreenTest : AppTest() {
    /**
     * Two tabs. The first has a null icon. The second has a badge with count 3 and an extra key
     * that decoding must tolerate.
     */
    private val tabs = """[{"title":"Home","path":"/match_day","icon":null},
        {"title":"Scores","path":"/scores","icon":"trophy","show_notification_badge":true,"count":3,"extra":1}]"""

    /**
     * The current navigator's URL; the call fails if there is no navigator.
     */
    private fun MainActivity.location() = delegate.currentNavigator!!.location

    private fun MainActivity.toolbar() = findViewById<ComposeView>(R.id.compose_toolbar)

    /** Launches and waits until the tab list from the server has been handled. */
    private fun launchWithTabs(response: MockResponse): MainActivity {
        // Queued before launch because the view model asks for the tabs when it is created.
        server.enqueue(response)
        val activity = launch().get()
        // With the activity as owner, the provider returns the activity's existing view model.
        val viewModel = ViewModelProvider(activity)[MainViewModel::class.java]
        // A non-null state means the request has finished, one way or the other.
        waitFor("the tabs") { viewModel.uiState.value != null }
        // Lets LiveData delivery and recomposition run.
        idle(100)
        return activity
    }

    @Test
    fun startsAtMatchDayUnderTheTopBar() {
        // Nothing is queued, so the tab request gets a 404, which leaves the start page as it is.
        val activity = launch().get()
        assertEquals("${app.baseUrl}/match_day", activity.location())
        assertEquals(listOf("Jumpstart"), texts(activity.findViewById(R.id.compose_top_bar)))
    }

    @Test
    fun tabsFromTheServerShowAndRouteTheNavigator() {
        val activity = launchWithTabs(MockResponse().setBody(tabs))
        val toolbar = activity.toolbar()
        assertEquals(View.VISIBLE, toolbar.visibility)
        // Sorted because tree order mixes the badge's 3 in with the titles.
        assertEquals(listOf("3", "Home", "Scores"), texts(toolbar).sorted())
        // Home is selected because the start route ends with /match_day.
        assertEquals(true, clickable(toolbar, "Home").config[SemanticsProperties.Selected])

        // Calls the click action directly instead of simulating a touch.
        clickable(toolbar, "Scores").config[SemanticsActions.OnClick].action!!()
        idle(100)
        assertEquals("${app.baseUrl}/scores", activity.location())
        assertEquals(true, clickable(toolbar, "Scores").config[SemanticsProperties.Selected])
        assertEquals(false, clickable(toolbar, "Home").config[SemanticsProperties.Selected])

        // A route that is not a tab's own path hides the whole bar.
        activity.delegate.currentNavigator!!.route("/scores/42")
        idle(100)
        assertEquals(View.GONE, toolbar.visibility)
    }

    @Test
    fun noTabsWhenTheListIsEmptyOrTheServerRefuses() {
        // An empty list hides the bar.
        assertEquals(View.GONE, launchWithTabs(MockResponse().setBody("[]")).toolbar().visibility)
        // A 422 with an errors body gives HideTabs, and its formatted errors are logged.
        val refused = launchWithTabs(MockResponse().setResponseCode(422).setBody("""{"error":"Invalid","errors":{"version":["is too old"]}}"""))
        assertEquals(UiState.HideTabs, ViewModelProvider(refused)[MainViewModel::class.java].uiState.value)
        assertEquals(View.GONE, refused.toolbar().visibility)
        assertTrue(ShadowLog.getLogs().any { "Invalid\n- version: is too old" in it.msg })
    }

    @Test
    fun notificationTapRoutesToItsUrlOncePerMessage() {
        val url = "http://localhost/news/7"
        // The url and google.message_id extras make this intent look like a notification tap.
        val controller = launch(Intent().putExtra("url", url).putExtra("google.message_id", "m1"))
        idle()
        val navController = Navigation.findNavController(controller.get(), R.id.main_nav_host)
        assertEquals(url, controller.get().location())
        val entries = navController.currentBackStack.value.size
        // The restart brings the same intent with id m1 back, and it must not push another entry.
        controller.pause().stop().restart().resume()
        idle()
        assertEquals(entries, navController.currentBackStack.value.size)

        // With no message id, the url is not followed and the app starts at match_day.
        val withoutId = launch(Intent().putExtra("url", url)).get()
        idle()
        assertEquals("${app.baseUrl}/match_day", withoutId.location())
    }

    @Test
    fun notificationPermissionIsAskedAndADenialOffersTheSettings() {
        val activity = launch().get()
        // Launching asks for the notification permission.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // Simulates the user denying it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        // The snackbar's action opens the app's settings page.
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)

        // Once the permission is granted, a later launch asks nothing.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertNull(shadowOf(launch().get()).lastRequestedPermission)
    }
}

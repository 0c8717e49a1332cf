/*
 * Checks the error screen that replaces a failed start-page visit. It covers the message and
 * status code for HTTP errors, the offline message for a failed lookup, and the Update button
 * offered for status 426. failVisit() launches the activity, finds its single web fragment and
 * feeds a failure straight into that fragment's WebView client, as the WebView would report it.
 * The resulting screen is read through texts() and clickable().
 */
package com.velvotor.androidai

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.navigation.fragment.NavHostFragment
import com.velvotor.androidai.main.MainActivity
import dev.hotwire.navigation.fragments.HotwireWebFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WebErrorTest : AppTest() {
    private lateinit var activity: MainActivity
    private lateinit var fragment: HotwireWebFragment

    /**
     * A main-frame GET for the app's base URL. HotwireWebFragment shows its error view only when
     * the failing request is for the main frame.
     */
    private val mainFrame = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(app.baseUrl)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** Opens the start page and has its visit fail as the WebView reports it; gives the error screen. */
    private fun failVisit(fail: WebViewClient.(WebView) -> Unit): ComposeView {
        activity = launch().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.main_nav_host) as NavHostFragment
        fragment = host.childFragmentManager.fragments.single() as HotwireWebFragment
        fragment.webView.webViewClient.fail(fragment.webView)
        idle(100)
        // The fragment's view is a FrameLayout holding the WebView at index 0. The error view is
        // added after it, so it sits at index 1 and must be a ComposeView.
        return (fragment.view as ViewGroup).getChildAt(1) as ComposeView
    }

    private fun httpError(code: Int): WebViewClient.(WebView) -> Unit =
        { onReceivedHttpError(it, mainFrame, WebResourceResponse("text/html", "utf-8", code, "Error", emptyMap(), null)) }

    @Test
    fun notFoundShowsItsMessageAndCode() {
        val screen = failVisit(httpError(404))
        assertEquals(listOf("Something went wrong (404)", "This page could not be found."), texts(screen))
    }

    @Test
    fun upgradeRequiredOffersTheStoreOrItsWebPage() {
        val screen = failVisit(httpError(426))
        assertEquals(
            listOf("Something went wrong (426)", "This version of the app is no longer supported. Please update it.", "Update"),
            texts(screen),
        )
        val update = clickable(screen, "Update").config[SemanticsActions.OnClick].action!!
        update()
        // Robolectric starts any intent until activity checks are turned on, so the first click
        // lands on the market: link.
        assertEquals("market://details?id=org.example.app", shadowOf(activity).nextStartedActivity.dataString)

        val webStore = "https://play.google.com/store/apps/details?id=org.example.app"
        shadowOf(app).checkActivities(true) // now market:// finds no store
        // Only the web store URL resolves, to a made-up browser, so the second click has to fall
        // back to it.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse(webStore)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } },
        )
        update()
        assertEquals(webStore, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun noConnectionShowsTheOfflineMessage() {
        val offline = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // HotwireWebFragment reports any main-frame onReceivedError as offline with status 0, so
        // only the message line is checked here.
        val screen = failVisit { onReceivedError(it, mainFrame, offline) }
        assertEquals("You appear to be offline. Check your connection and try again.", texts(screen)[1])
    }
}

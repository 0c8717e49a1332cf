// Stand-in for Hotwire Native Android (dev.hotwire.*), which no registry here serves: the web destination.
// Its WebView visits the destination's location and carries the page's bridge (JavaScript interface
// "HotwireNative", postMessage(json)); a visit that fails shows createErrorView in place of the page.
package dev.hotwire.navigation.fragments

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import dev.hotwire.core.bridge.BridgeDelegate
import dev.hotwire.navigation.destinations.HotwireDestination
import dev.hotwire.navigation.navigator.Navigator

open class HotwireWebFragment : Fragment(), HotwireDestination {
    override val fragment: Fragment
        get() = this

    lateinit var webView: WebView
        private set
    private lateinit var bridgeDelegate: BridgeDelegate<HotwireWebFragment>

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Each fragment builds its own WebView, whereas the library shares one session WebView
        // among a navigator's destinations.
        webView = WebView(requireContext())
        bridgeDelegate = BridgeDelegate(this, webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = VisitClient()
        webView.addJavascriptInterface(BridgeInterface(), "HotwireNative")
        webView.loadUrl(requireArguments().getString(Navigator.LOCATION).orEmpty())
        return FrameLayout(requireContext()).apply {
            setBackgroundColor(Color.WHITE) // the blank page until the site draws
            addView(webView, MATCH_PARENT, MATCH_PARENT)
        }
    }

    /** What shows in place of the page when a visit fails: the HTTP status, or 0 and offline when nothing answered. */
    open fun createErrorView(statusCode: Int, isOffline: Boolean): View =
        TextView(requireContext()).apply { text = if (isOffline) "Offline" else "Error $statusCode" }

    private fun showError(statusCode: Int, isOffline: Boolean) {
        webView.isGone = true
        (view as ViewGroup).addView(createErrorView(statusCode, isOffline))
    }

    private inner class VisitClient : WebViewClient() {
        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            if (request.isForMainFrame) showError(errorResponse.statusCode, isOffline = false)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (request.isForMainFrame) showError(0, isOffline = true)
        }
    }

    inner class BridgeInterface {
        /** Called by the page's JavaScript, off the main thread. */
        @JavascriptInterface
        fun postMessage(json: String) {
            webView.post { bridgeDelegate.receive(json) }
        }
    }
}

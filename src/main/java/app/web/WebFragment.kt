/*
 * Replaces the Hotwire web fragment's error view with a Compose screen. That screen is given the
 * failed visit's status code and whether the device was offline.
 */
package app.web

import android.view.View
import androidx.compose.ui.platform.ComposeView
import dev.hotwire.navigation.fragments.HotwireWebFragment

/** The app's web destination: a failed visit shows [WebErrorScreen] in place of the page. */
class WebFragment : HotwireWebFragment() {
    /**
     * A new view is built for each error. requireContext throws if the fragment is not attached at
     * that moment.
     */
    override fun createErrorView(statusCode: Int, isOffline: Boolean): View =
        ComposeView(requireContext()).apply {
            setContent { WebErrorScreen(statusCode, isOffline = isOffline) }
        }
}

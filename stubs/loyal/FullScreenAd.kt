// Stand-in for the Loyal ad SDK's full-screen ads. Ad services are not rebuilt: a load fills (or fails
// while a test has switched AdFill to no fill); show reports displayed, then dismissed; destroy ends
// all callbacks. Callbacks come on the main looper.
package loyal

import android.app.Activity
import android.os.Handler
import android.os.Looper
import loyalads.AdFill

interface FullScreenAdListener {
    fun onAdLoaded()
    fun onAdLoadFailed(adUnitIdentifier: String, error: String)
    fun onAdDisplayed()
    fun onAdDismissed()
    fun onAdShowFailed(error: String)
    fun onAdClicked()
    fun onRevenuePaid(value: Double)
}

interface AppOpenAdListener : FullScreenAdListener

interface InterstitialAdListener : FullScreenAdListener

open class FullScreenAd<L : FullScreenAdListener>(activity: Activity, private val adUnitId: String, configId: String) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: L? = null
    private var ready = false
    private var destroyed = false

    fun setListener(listener: L) {
        this.listener = listener
    }

    fun isReady() = ready

    fun load() = report {
        ready = AdFill.available
        if (ready) it.onAdLoaded() else it.onAdLoadFailed(adUnitId, "No fill")
    }

    fun show() {
        if (!ready) return report { it.onAdShowFailed("Ad not ready") }
        ready = false
        report { it.onAdDisplayed() }
        report { it.onAdDismissed() }
    }

    fun destroy() {
        destroyed = true
        listener = null
    }

    private fun report(event: (L) -> Unit) {
        handler.post { if (!destroyed) listener?.let(event) }
    }
}

class AppOpenAd(activity: Activity, adUnitId: String, configId: String) :
    FullScreenAd<AppOpenAdListener>(activity, adUnitId, configId)

class InterstitialAd(activity: Activity, adUnitId: String, configId: String) :
    FullScreenAd<InterstitialAdListener>(activity, adUnitId, configId)

/*
 * Builds interstitial ads for one ad unit held in the companion object, attaching the caller's
 * listener if one is given. Each call returns a new, unloaded InterstitialAd, and this class keeps
 * no reference to it.
 */
package ads

import android.app.Activity
import android.util.Log

import loyal.InterstitialAd
import loyal.InterstitialAdListener

class LoyalAdsManager {

    companion object {
        private val adUnitIdPrimary = StringBuilder()
            .append("ca-app-pub-")
            .append("00000000")
            .append("00000000/")
            .append("0000000001")
            .toString()

        /**
         * The only id createInterstitialAd passes to the ad, together with the fixed placement
         * name.
         */
        private val interstitialAdUnitId = StringBuilder()
            .append("ca-app-pub-")
            .append("00000000")
            .append("00000000/")
            .append("0000000002")
            .toString()

        private val adUnitIdSecondary = StringBuilder()
            .append("ca-app-pub-")
            .append("00000000")
            .append("00000000/")
            .append("0000000001")
            .toString()

        private val appOpenAdUnitId = StringBuilder()
            .append("ca-app-pub-")
            .append("00000000")
            .append("00000000/")
            .append("0000000003")
            .toString()

        private val adUnitIdTertiary = StringBuilder()
            .append("ca-app-pub-")
            .append("00000000")
            .append("00000000/")
            .append("0000000001")
            .toString()
    }

    fun createInterstitialAd(
        activity: Activity,
        listener: InterstitialAdListener?
    ): InterstitialAd {
        Log.d("LoyalAdsManager", "Creating interstitial ad")
        return InterstitialAd(
            activity,
            interstitialAdUnitId,
            "loyal-interstitial"
        ).apply {
            // A null listener leaves the ad without one, so its events reach no callback.
            listener?.let { setListener(it) }
        }
    }
}

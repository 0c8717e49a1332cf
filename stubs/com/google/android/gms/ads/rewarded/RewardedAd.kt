// Stand-in for Google Mobile Ads' rewarded ads. Ad services are not rebuilt: a load fills (or fails
// while a test has switched AdFill to no fill); show reports shown, the reward, then dismissed, each on
// the main looper.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import loyalads.AdFill

class RewardItem(val amount: Int, val type: String)

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(ad: RewardedAd) {}

    open fun onAdFailedToLoad(error: LoadAdError) {}
}

class RewardedAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var shown = false

    /**
     * The activity is ignored and nothing is displayed, and the reward is posted at once. The SDK
     * grants the reward only after the user has watched the ad.
     */
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        val callback = fullScreenContentCallback
        if (shown) return post { callback?.onAdFailedToShowFullScreenContent(AdError(1, "The ad has already been shown")) }
        shown = true
        post { callback?.onAdShowedFullScreenContent() }
        post { listener.onUserEarnedReward(RewardItem(1, "reward")) }
        post { callback?.onAdDismissedFullScreenContent() }
    }

    companion object {
        private fun post(action: () -> Unit) {
            Handler(Looper.getMainLooper()).post(action)
        }

        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) = post {
            if (AdFill.available) callback.onAdLoaded(RewardedAd()) else callback.onAdFailedToLoad(LoadAdError(3, "No fill"))
        }
    }
}

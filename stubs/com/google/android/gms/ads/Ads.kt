// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves.
// Ad services are not rebuilt; see rewarded/RewardedAd.kt for loading and showing.
package com.google.android.gms.ads

import com.google.android.gms.ads.rewarded.RewardItem

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

/**
 * Only three callbacks here, whereas the SDK's FullScreenContentCallback also has onAdClicked and
 * onAdImpression.
 */
abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}

    open fun onAdDismissedFullScreenContent() {}

    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: RewardItem)
}

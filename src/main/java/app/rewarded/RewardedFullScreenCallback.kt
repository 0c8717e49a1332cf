/*
 * Turns the ad SDK's full-screen events into the single reply to the web page's showAd request. It
 * reads a reward flag shared with whoever records the reward.
 */
package app.rewarded

import app.rewarded.RewardedAdComponent.ShowAdResponseData
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import kotlin.jvm.internal.Ref

/** Answers the page's `showAd` once the ad closes: success when the reward was earned. */
class RewardedFullScreenCallback(
    private val earnedReward: Ref.BooleanRef,
    private val component: RewardedAdComponent,
) : FullScreenContentCallback() {
    /**
     * The flag is read at dismissal, so a reward recorded while the ad was open counts. For
     * example, true gives success with "Reward earned".
     */
    override fun onAdDismissedFullScreenContent() {
        val message = if (earnedReward.element) "Reward earned" else "Ad closed before the reward"
        component.replyTo("showAd", ShowAdResponseData(success = earnedReward.element, message = message))
    }

    /**
     * A failed show replies with success false and the SDK's error message as the text.
     */
    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        component.replyTo("showAd", ShowAdResponseData(success = false, message = error.message))
    }
}

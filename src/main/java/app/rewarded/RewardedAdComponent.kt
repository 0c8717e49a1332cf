/*
 * Every path below needs the host fragment's activity, and each answers the web page through
 * replyTo under the event name it received. The rewardedAd field is the only state shared between
 * calls: a preload started on connect fills it, and the next showAd takes it or falls back to
 * loading an ad on the spot. A failed showAd replies with success false and a short reason, and a
 * failed on-demand load also shows a native dialog.
 */
package app.rewarded

import app.R

import app.dispatchers.AppDispatchers

import util.SubscriptionStatus

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.snackbar.Snackbar

import dev.hotwire.core.bridge.BridgeComponent
import dev.hotwire.core.bridge.BridgeDelegate
import dev.hotwire.core.bridge.Message
import dev.hotwire.navigation.destinations.HotwireDestination

import kotlin.jvm.internal.Ref

import kotlinx.serialization.Serializable

import logcat.LogPriority
import logcat.logcat

/**
 * Bridge component that handles rewarded ad display triggered from web content.
 *
 * On `connect`: responds with subscriber status and preloads an ad for non-subscribers.
 * On `showAd`: shows a preloaded ad, or loads one first and then shows it.
 */
class RewardedAdComponent(name: String,
    private val delegate: BridgeDelegate<HotwireDestination>,
    private val dispatchers: AppDispatchers
) : BridgeComponent<HotwireDestination>(name, delegate) {

    /**
     * Holds at most one preloaded ad. Only the preload callbacks write it, and handleShowAd clears
     * it when it takes the ad, so each preloaded ad reaches showAd once.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * Unknown events are only logged and get no reply.
     */
    override fun onReceive(message: Message) {
        logcat(LogPriority.DEBUG) { "RewardedAdComponent received: ${message.event}" }
        when (message.event) {
            "connect" -> handleConnect(message)
            "showAd" -> handleShowAd(message)
            else -> logcat(LogPriority.WARN) { "RewardedAdComponent unhandled event: ${message.event}" }
        }
    }

    private fun handleConnect(message: Message) {
        val isSubscriber = SubscriptionStatus.isSubscribed()
        val responseData = ConnectResponseData(isSubscriber = isSubscriber)
        // The reply goes out before the preload starts, so the page learns the subscriber status
        // without waiting on the network.
        replyTo("connect", responseData)

        // Subscribers get no preload, so rewardedAd stays null for them and any later showAd goes
        // through loadAndShowAd.
        if (!SubscriptionStatus.isSubscribed()) {
            preloadAd()
        }
    }

    private fun handleShowAd(message: Message) {
        // This runs before the activity check, so a blank unit ID replies "Ad not configured" even
        // when no activity is attached.
        if (REWARDED_AD_UNIT_ID.isBlank()) {
            logcat(LogPriority.WARN) { "Rewarded ad unit ID is empty, skipping" }
            replyTo("showAd", ShowAdResponseData(success = false, message = "Ad not configured"))
            return
        }

        val activity = delegate.destination.fragment.activity
        if (activity == null) {
            replyTo("showAd", ShowAdResponseData(success = false, message = "No activity"))
            return
        }

        val cached = rewardedAd
        if (cached != null) {
            // The slot is cleared before showing, so a second showAd arriving meanwhile loads a
            // fresh ad instead of reusing this one. No new preload is started here, so later
            // requests load on demand until another connect.
            rewardedAd = null
            showAd(cached, message)
        } else {
            loadAndShowAd(message)
        }
    }

    private fun loadAndShowAd(message: Message) {
        // The activity is read again because this method takes only the message.
        val activity = delegate.destination.fragment.activity
        if (activity == null) {
            replyTo("showAd", ShowAdResponseData(success = false, message = "No activity"))
            return
        }

        RewardedAd.load(
            activity,
            REWARDED_AD_UNIT_ID,
            AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    logcat(LogPriority.DEBUG) { "Rewarded ad loaded, showing now" }
                    // An ad loaded on demand is shown at once and never stored in rewardedAd.
                    showAd(ad, message)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    logcat(LogPriority.ERROR) { "Rewarded ad load failed: ${error.message}" }

                    // Both the user, through the dialog, and the page, through the reply, are told
                    // about the failure.
                    showDialog()
                    replyTo("showAd", ShowAdResponseData(success = false, message = "Ad failed to load"))
                }
            }
        )
    }

    private fun preloadAd() {
        // Preload returns silently because connect has already been answered.
        if (REWARDED_AD_UNIT_ID.isBlank()) return

        val activity = delegate.destination
            .fragment.activity ?: return

        RewardedAd.load(
            activity,
            REWARDED_AD_UNIT_ID,
            AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    logcat(LogPriority.DEBUG) { "Rewarded ad preloaded" }
                    rewardedAd = ad
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    logcat(LogPriority.WARN) { "Rewarded ad preload failed: ${error.message}" }
                    // A failed preload leaves the slot empty, so the next showAd loads on demand.
                    rewardedAd = null
                }
            }
        )
    }

    private fun showDialog(){
        // The context is taken before posting; if the fragment has none, no dialog is shown.
        val context = delegate.destination.fragment.context ?: return

        // Posting to the main looper builds the dialog on the UI thread, whatever thread the
        // callback runs on.
        Handler(Looper.getMainLooper()).post {
            showAlertDialog(context)
        }
    }

    companion object {
        private const val REWARDED_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"

        private fun showAlertDialog(context: Context){
            AlertDialog.Builder(context)
                .setTitle(R.string.rewarded_ad_load_failed_title)
                .setMessage(R.string.rewarded_ad_load_failed_message)
                .setPositiveButton(android.R.string.ok,null)
                .show()
        }

        /**
         * The component is passed in explicitly because the companion has no instance of its own,
         * and logcat uses it as the receiver.
         */
        private fun recordReward(rewardedAdComponent: RewardedAdComponent, earnedReward: Ref.BooleanRef, reward: RewardItem){
            rewardedAdComponent.logcat(LogPriority.DEBUG) { "User earned reward: ${reward.amount} ${reward.type}" }
            // This box is the same one handed to RewardedFullScreenCallback in showAd, so that
            // callback can read whether a reward was earned.
            earnedReward.element = true
        }
    }

    private fun showAd(ad: RewardedAd, message: Message) {
        val activity = delegate.destination.fragment.activity
        if (activity == null) {
            replyTo("showAd", ShowAdResponseData(success = false, message = "No activity"))
            return
        }

        // Set when the user earns the reward; shared with the full-screen content callback
        val earnedReward = Ref.BooleanRef()

        // The callback is attached before show so it is in place for the events the show produces.
        ad.fullScreenContentCallback = RewardedFullScreenCallback(earnedReward, this)

        // The SDK calls this lambda when the user earns the reward, and it records that in
        // earnedReward.
        ad.show(activity) { reward ->
            recordReward(this, earnedReward, reward)
        }
    }

    private fun showSnackbar(){

        val fragment = delegate.destination.fragment
        val view = fragment.view ?: return
        val context = fragment.requireContext()

        val snackbar = Snackbar.make(
            view,
            R.string.rewarded_ad_snackbar_message,
            Snackbar.LENGTH_LONG
        )

        // Style
        val bg = ContextCompat.getColor(context, R.color.rewarded_ad_snackbar_background)
        snackbar.setBackgroundTint(bg)
        snackbar.setTextColor(Color.WHITE)

        snackbar.show()
    }

        @Serializable
    data class ConnectResponseData(val isSubscriber: Boolean)

    /**
     * The message text is only set on the failure paths in this class.
     */
    @Serializable
    data class ShowAdResponseData(val success: Boolean, val message: String)
}

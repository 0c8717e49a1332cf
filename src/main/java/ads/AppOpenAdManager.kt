/*
 * Shows an app-open ad when the app comes to the foreground on a cold start or after at least 3000
 * ms in the background. Activity callbacks track the current activity, and the process lifecycle
 * observer decides at onStart whether to load and tears everything down at onStop. Loads, retries
 * and shows are posted to the main-thread handler, and onAdLoaded posts showAd. The isLoading and
 * isShowing flags stop loads and shows from overlapping. Dismissal or a failure releases the ad,
 * and nothing runs until initialize has registered both observers.
 */
package ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import adstate.AdState

import com.velvotor.androidai.JumpstartApplication

import loyal.AppOpenAd
import loyal.AppOpenAdListener

// ============================================================================
// NOTE: Uses a Handler on the main Looper to run ad loading and display
// on the main thread.
// ============================================================================
class AppOpenAdManager(
    private val application: Application
) : DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks, AppOpenAdListener {

    /**
     * The single ad in flight or ready; it is stored before load so releaseAd can destroy it
     * mid-load.
     */
    private var ad: AppOpenAd? = null
    private var isLoading = false
    private var isShowing = false
    private var currentActivity: Activity? = null
    /**
     * Zero means the app has not gone to the background since this manager was created, which
     * onStart treats as a cold start.
     */
    private var backgroundTimestamp = 0L

    /** Main thread handler */
    private val mainHandler = Handler(Looper.getMainLooper())

    // ============================================================================
    // INITIALIZATION
    // ============================================================================
    fun initialize() {
        Log.d("AppOpenAdManager", "✅ Initializing AppOpenAdManager")
        application.registerActivityLifecycleCallbacks(this)
        // The process owner reports onStart and onStop for the app as a whole, so moving between
        // activities does not trigger an ad.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    // ============================================================================
    // ACTIVITY LIFECYCLE CALLBACKS
    // ============================================================================
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.d("AppOpenAdManager", "Activity CREATED: ${activity::class.java.simpleName}")
    }

    override fun onActivityStarted(activity: Activity) {
        // Set here as well as on resume so that the load posted 100 ms after the process onStart
        // usually finds an activity.
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        Log.d("AppOpenAdManager", "Activity RESUMED: ${activity::class.java.simpleName}")
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        // The identity check keeps a late destroy of an earlier activity from clearing a newer
        // one.
        if (currentActivity === activity) currentActivity = null
    }

    // ============================================================================
    // LIFECYCLE OBSERVER
    // ============================================================================
    override fun onStart(owner: LifecycleOwner) {
        // For example, stopped at 10000 and started at 12500 gives 2500 ms, which is below 3000,
        // so no ad is shown.
        val bgTime = if (backgroundTimestamp > 0) {
            System.currentTimeMillis() - backgroundTimestamp
        } else Long.MAX_VALUE
        val isColdStart = backgroundTimestamp == 0L

        Log.d("AppOpenAdManager", "🟢 App FOREGROUND (coldStart=$isColdStart, bgTime=${bgTime}ms)")

        // Checked before releaseAd, so a suppressed start leaves any existing ad and flags
        // untouched.
        if (AdState.isAppOpenSuppressed()) return

        val shouldShowAd = isColdStart || bgTime >= 3000

        if (shouldShowAd) {
            // Destroys any stale ad and resets isLoading so the new load is not skipped by the
            // guard.
            releaseAd()
            // Post with 100ms delay
            mainHandler.postDelayed({ loadAdOnStart() }, 100)
        } else {
            Log.d("AppOpenAdManager", "Background time too short, skipping ad")
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        Log.d("AppOpenAdManager", "🔴 App BACKGROUND")
        backgroundTimestamp = System.currentTimeMillis()
        // Drops a pending load, retry or show and destroys an ad that is loading or ready, so none
        // can appear in the background or after the app returns.
        // isShowing stays as it was until a dismissal or show-failure callback clears it.
        mainHandler.removeCallbacksAndMessages(null)
        releaseAd()
    }

    // ============================================================================
    // AD LOADING
    // ============================================================================
    private fun loadAdOnStart() {
        val activity = currentActivity
        if (activity != null) {
            loadAd(activity)
        } else {
            Log.w("AppOpenAdManager", "No activity available yet")
        }
    }

    private fun loadAd(activity: Activity) {
        if (isLoading || isShowing) {
            Log.d("AppOpenAdManager", "Already loading/showing, skipping")
            return
        }

        // Retries every 500 ms until the SDK reports ready, and each retry re-enters loadAd with
        // its guards. The retries stop when onStop clears the handler or no activity remains.
        if (!JumpstartApplication.isSdkInitialized()) {
            Log.w("AppOpenAdManager", "⚠️ Loyal SDK not ready, retrying...")
            mainHandler.postDelayed({ retryLoadAd() }, 500)
            return
        }

        Log.d("AppOpenAdManager", "📥 LOADING App Open Ad...")
        // Stays true until onAdLoaded, onAdLoadFailed or releaseAd, so a second trigger in between
        // is skipped.
        isLoading = true

        val newAd = AppOpenAd(
            activity,
            "ca-app-pub-0000000000000000/0000000003",
            "loyal-appopen"
        )
        newAd.setListener(this)
        ad = newAd
        newAd.load()
    }

    private fun retryLoadAd() {
        // A retry with no current activity ends the retry chain.
        val activity = currentActivity ?: return
        loadAd(activity)
    }

    // ============================================================================
    // SHOW AD
    // ============================================================================
    private fun showAd() {
        val activity = currentActivity
        val currentAd = ad

        if (activity == null) {
            Log.e("AppOpenAdManager", "Cannot show - no activity")
            return
        }

        // The ad may have been released between onAdLoaded and this posted call.
        if (currentAd == null || !currentAd.isReady()) {
            Log.e("AppOpenAdManager", "Cannot show - ad not ready")
            return
        }

        if (isShowing) {
            Log.d("AppOpenAdManager", "Already showing ad")
            return
        }

        Log.d("AppOpenAdManager", "🎬 SHOWING App Open Ad")
        // Set before show so a repeated showAd is refused. Only onAdDismissed and onAdShowFailed
        // clear it.
        isShowing = true

        currentAd.show()
    }

    // ============================================================================
    // CALLBACKS (AppOpenAdListener implementation)
    // ============================================================================
    override fun onAdLoaded() {
        Log.d("AppOpenAdManager", "✅ AD LOADED - Now showing...")
        isLoading = false
        // Posted rather than called directly, so showAd re-reads the ad and activity after this
        // callback returns.
        mainHandler.post { showAd() }
    }

    override fun onRevenuePaid(value: Double) {
        Log.d("AppOpenAdManager", "💰 Revenue: $$value")
    }

    override fun onAdLoadFailed(adUnitIdentifier: String, error: String) {
        Log.e("AppOpenAdManager", "❌ AD LOAD FAILED: $error")
        isLoading = false
        // No retry is scheduled, so the next attempt waits for the next onStart that qualifies.
        releaseAd()
    }

    override fun onAdDismissed() {
        Log.d("AppOpenAdManager", "👋 AD DISMISSED")
        isShowing = false
        releaseAd()
    }

    override fun onAdShowFailed(error: String) {
        Log.e("AppOpenAdManager", "❌ AD SHOW FAILED: $error")
        isShowing = false
        releaseAd()
    }

    override fun onAdClicked() {
        Log.d("AppOpenAdManager", "👆 AD CLICKED")
    }

    override fun onAdDisplayed() {
        Log.d("AppOpenAdManager", "📱 AD DISPLAYED")
        isShowing = true
    }

    // ============================================================================
    // CLEANUP
    // ============================================================================
    private fun releaseAd() {
        // Leaves isShowing alone, so a releaseAd during display does not let a second ad start.
        ad?.destroy()
        ad = null
        isLoading = false
    }
}

/*
 * Robolectric tests of the app-open ad and of starting the ad SDK. Ad displays are counted from
 * the AppOpenAdManager log tag, and idle advances the main looper's clock to check timing. The
 * tests cover the wait for the SDK, the three-second rule on returning, leaving before an ad, the
 * subscription rule, the interstitial's callback, and refused consent.
 */
package com.velvotor.androidai

import ads.LoyalAdsManager
import com.revenuecat.purchases.Purchases
import android.view.ViewGroup
import consent.ConsentManager
import java.lang.reflect.Proxy
import loyal.InterstitialAdListener
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.shadows.ShadowLog

/**
 * Counts the log lines under the tag whose message contains the text.
 */
private fun appOpenLogs(text: String) = ShadowLog.getLogsForTag("AppOpenAdManager").count { text in it.msg }

/**
 * Also used by BannerTest.
 */
fun appOpenAdsShown() = appOpenLogs("AD DISPLAYED")

class AppStartTest : AppTest() {
    @Test
    fun coldStartWaitsForTheAdSdkThenShowsAnAppOpenAd() {
        launch()
        // At 300 ms the SDK is not ready yet, so the manager logs that it is waiting and shows
        // nothing.
        idle(300)
        assertFalse(JumpstartApplication.isSdkInitialized())
        assertEquals(0, appOpenAdsShown())
        assertTrue(appOpenLogs("SDK not ready") > 0)
        // By 1.3 s the SDK is up and exactly one ad has shown.
        idle(1000)
        assertTrue(JumpstartApplication.isSdkInitialized())
        assertEquals(1, appOpenAdsShown())
    }

    @Test
    fun returnShowsAnAdOnlyAfterThreeSecondsAway() {
        val activity = launch()
        idle(1500)
        activity.pause().stop()
        // Time away is counted from ON_STOP, so 2000 ms here counts as 1300 ms. That is under
        // three seconds, so no ad.
        idle(2000) // ON_STOP comes 700 ms after the activity stops
        activity.restart().resume()
        idle(1000)
        // Still only the cold start's ad.
        assertEquals(1, appOpenAdsShown())
        activity.pause().stop()
        // 4000 ms counts as 3300 ms away, which is over three seconds, so this return shows a
        // second ad.
        idle(4000)
        activity.restart().resume()
        idle(1000)
        assertEquals(2, appOpenAdsShown())
    }

    @Test
    fun appLeftBeforeTheAdLoadsShowsNoAdInTheBackground() {
        val activity = launch()
        idle(1500)
        activity.pause().stop()
        idle(4000)
        activity.restart().stop() // started and stopped again before it resumed
        idle(1000)
        // The count stays at the cold start's one ad, so nothing was shown while the app sat in
        // the background.
        assertEquals(1, appOpenAdsShown())
    }

    @Test
    fun adFreeUserGetsNoAppOpenAdAndNoBanner() {
        // Set before launch, so the app starts ad-free.
        Purchases.sharedInstance.setActiveEntitlements("pro")
        val adContainer = launch().get().findViewById<ViewGroup>(R.id.ad_container)
        // 5 s is past both the banner's three-second delay and the SDK start.
        idle(5000)
        assertEquals(0, appOpenAdsShown())
        assertEquals(0, adContainer.childCount)
    }

    @Test
    fun interstitialTellsItsListenerThatItLoaded() {
        val calls = mutableListOf<String>()
        // The proxy records the name of every listener method the ad calls.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(InterstitialAdListener::class.java)) { _, method, _ ->
            calls += method.name
        } as InterstitialAdListener
        LoyalAdsManager().createInterstitialAd(launch().get(), listener).load()
        // Runs the posted callbacks.
        idle()
        // Exactly one call means the ad loaded once, with no failure callback.
        assertEquals(listOf("onAdLoaded"), calls)
    }
}

/**
 * Consent is refused for the whole class, so the ad SDK never starts and no app-open ad can show.
 */
class ConsentRefusedTest : AppTest() {
    @Test
    fun noAdSdkAndNoAppOpenAd() {
        launch()
        idle(2000)
        assertFalse(JumpstartApplication.isSdkInitialized())
        assertEquals(0, appOpenAdsShown())
    }

    companion object {
        // Before Robolectric creates the test's application, as a refusal stored on the device would be.
        @JvmStatic
        @BeforeClass
        fun refuseConsent() {
            // Set before any test in the class runs, and reset to false after the last one.
            ConsentManager.a.e = true
        }

        @JvmStatic
        @AfterClass
        fun restoreConsent() {
            ConsentManager.a.e = false
        }
    }
}

/*
 * Checks the banner in MainActivity's ad container. It should appear three seconds after start,
 * never be built if the activity ends sooner, hide after a failed load with a retry a minute
 * later, and go away on subscribing, with a new banner built when the subscription lapses.
 */
package com.velvotor.androidai

import ads.BannerAdView
import android.view.View
import android.view.ViewGroup
import com.revenuecat.purchases.Purchases
import loyalads.AdFill
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class BannerTest : AppTest() {
    private lateinit var adContainer: ViewGroup

    /**
     * Shown means a visible container holding exactly one child, a BannerAdView. Hidden means
     * GONE, without that single banner.
     */
    private fun assertBannerShown(shown: Boolean) {
        assertEquals(if (shown) View.VISIBLE else View.GONE, adContainer.visibility)
        assertEquals(shown, adContainer.childCount == 1 && adContainer.getChildAt(0) is BannerAdView)
    }

    private fun launchApp() = launch().also { adContainer = it.get().findViewById(R.id.ad_container) }

    @Test
    fun bannerShowsThreeSecondsAfterStart() {
        launchApp()
        // 2.9 s is just before the delay; 3.1 s is just after it.
        idle(2900)
        assertBannerShown(false)
        idle(200)
        assertBannerShown(true)
    }

    @Test
    fun activityClosedWithinThreeSecondsBuildsNoBanner() {
        launchApp().pause().stop().destroy()
        idle(3500)
        // No setup log line means the delayed setup was dropped along with the activity.
        assertEquals(0, ShadowLog.getLogsForTag("MainActivity").count { "Setting up AdMob banner ad" in it.msg })
    }

    @Test
    fun failedLoadHidesTheBannerAndRetriesAMinuteLater() {
        // The first load gets no fill and fails.
        AdFill.available = false
        launchApp()
        idle(3500)
        assertBannerShown(false)
        AdFill.available = true
        // At 62.5 s in total the banner is still hidden. At 63.5 s it shows, so the retry lands
        // about 60 s after the failure near 3 s.
        idle(59000)
        assertBannerShown(false)
        idle(1000)
        assertBannerShown(true)
    }

    @Test
    fun subscribingEndsTheAdsAndLapsingBringsANewBanner() {
        val activity = launchApp()
        idle(3500)
        val first = adContainer.getChildAt(0)
        // Subscribing removes the banner; idle runs the listener's work.
        Purchases.sharedInstance.setActiveEntitlements("pro")
        idle()
        assertBannerShown(false)

        activity.pause().stop()
        // 4 s away would earn a return ad, but the user is ad-free.
        idle(4000)
        activity.restart().resume()
        idle(1000)
        assertEquals(1, appOpenAdsShown()) // the cold start's only

        // No entitlements means the subscription has lapsed.
        Purchases.sharedInstance.setActiveEntitlements()
        idle(100)
        assertBannerShown(true)
        // The banner is a new view, not the old one attached again.
        assertNotSame(first, adContainer.getChildAt(0))
    }
}

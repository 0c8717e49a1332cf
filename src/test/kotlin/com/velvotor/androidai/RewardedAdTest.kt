/*
 * Drives the rewarded-ad bridge component through the page's JavaScript interface inside a
 * Robolectric activity. Each path is chosen by the AdFill switch and by the entitlements granted
 * on Purchases. send() posts a message as the page would, runs the looper, and reads back whatever
 * the component evaluated in the WebView. dialogTitle() reads the title of the latest alert, if
 * one was shown.
 */
package com.velvotor.androidai

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import com.revenuecat.purchases.Purchases
import dev.hotwire.navigation.fragments.HotwireWebFragment
import loyalads.AdFill
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView

class RewardedAdTest : AppTest() {
    private lateinit var page: ShadowWebView

    private fun openPage() {
        val host = launch().get().supportFragmentManager.findFragmentById(R.id.main_nav_host) as NavHostFragment
        page = shadowOf((host.childFragmentManager.fragments.single() as HotwireWebFragment).webView)
    }

    /** Posts a message as the page's JavaScript does, and gives back the reply that reached the page. */
    private fun send(event: String): String? {
        val before = page.lastEvaluatedJavascript
        (page.getJavascriptInterface("HotwireNative") as HotwireWebFragment.BridgeInterface)
            .postMessage("""{"component":"rewarded-ad","event":"$event","data":{}}""")
        idle()
        // Only a new evaluation counts as a reply, compared by identity, so an event that gets no
        // answer gives null. The receive( wrapper is stripped, which leaves just the JSON.
        return page.lastEvaluatedJavascript.takeIf { it !== before }?.removePrefix("window.HotwireNative.receive(")?.removeSuffix(")")
    }

    private fun dialogTitle() = (ShadowDialog.getLatestDialog() as AlertDialog?)?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text

    @Test
    fun connectPreloadsAndShowAdRepliesOnceTheAdCloses() {
        openPage()
        assertEquals("""{"component":"rewarded-ad","event":"connect","data":{"isSubscriber":false}}""", send("connect"))
        AdFill.available = false // the preloaded ad is shown all the same
        assertEquals("""{"component":"rewarded-ad","event":"showAd","data":{"success":true,"message":"Reward earned"}}""", send("showAd"))
        assertNull(dialogTitle())
        assertNull(send("pause"))
    }

    @Test
    fun failedLoadShowsTheDialogAndRepliesFailure() {
        AdFill.available = false
        openPage()
        send("connect")
        assertEquals("""{"component":"rewarded-ad","event":"showAd","data":{"success":false,"message":"Ad failed to load"}}""", send("showAd"))
        assertEquals("No ad available", dialogTitle())
    }

    @Test
    fun subscriberConnectsWithoutAPreload() {
        // The entitlement is granted before the page opens, so the component already sees a
        // subscriber at connect. With no ad preloaded and fill off, showAd has nothing to show and
        // raises the dialog.
        Purchases.sharedInstance.setActiveEntitlements("pro")
        openPage()
        assertEquals("""{"component":"rewarded-ad","event":"connect","data":{"isSubscriber":true}}""", send("connect"))
        AdFill.available = false
        send("showAd")
        assertEquals("No ad available", dialogTitle())
    }
}

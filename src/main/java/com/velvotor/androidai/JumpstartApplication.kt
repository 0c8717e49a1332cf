/*
 * Sets up the application when the process starts. It first runs the consent manager, then
 * logging, then analytics with a private preferences file. The LoyalAds SDK and the app-open ad
 * manager start only when the consent manager's e flag is false. LoyalAds reports its result
 * through a callback that sets a shared flag, which other code reads through isSdkInitialized().
 * That flag stays false until the callback reports success or a server warning.
 */
package com.velvotor.androidai

import app.BaseApplication
import logging.LogLevel
import logging.LoggingConfig
import analytics.AnalyticsSdk
import consent.ConsentManager
import ads.AppOpenAdManager
import android.util.Log
import javax.inject.Inject
import loyalads.InitStatus
import loyalads.LoyalAds

class JumpstartApplication : BaseApplication() {
    companion object {
        /**
         * Volatile so that a write made from the init callback is seen by readers on other
         * threads.
         */
        @Volatile
        private var initialized = false
        fun isSdkInitialized() = initialized
    }

    @Inject
    lateinit var appOpenAdManager: AppOpenAdManager

    override fun onCreate() {
        super.onCreate()

        val adsConsent: ConsentManager = ConsentManager.a
        adsConsent.d(this)

        configureLogging()

        val analytics = AnalyticsSdk.a

        analytics.b(
            this,
            "YOUR_API_KEY"
        )

        val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)

        analytics.a(prefs)

        // appOpenAdManager.initialize() runs as soon as k() returns and does not wait for the
        // LoyalAds callback.
        if(!adsConsent.e) {
            initLoyalAds()
            appOpenAdManager.initialize()
        }
    }

    private fun configureLogging() {
        LoggingConfig.c.a(this, LogLevel.VERBOSE)
    }

    private fun initLoyalAds(){
        Log.d("JumpstartApplication", "Initializing LoyalAds SDK...")

        // Only exceptions thrown synchronously by this call are caught here; failures reported
        // through the callback go to handleInitStatus instead.
        try {
            LoyalAds.e.a().k(this, "2") { status, exception ->
                handleInitStatus(status, exception)
            }
        } catch (e: Exception) {
            Log.e("JumpstartApplication", "Exception during Loyal Ads SDK initialization", e)
        }
    }

    private fun handleInitStatus(status: InitStatus, exception: Exception?) {
        // A server warning still counts as initialized, and only FAILED clears the flag.
        when (status){
            InitStatus.SUCCEEDED -> {
                Log.d("JumpstartApplication", "✅ Loyal Ads SDK initialized successfully")
                initialized = true
            }
            InitStatus.SERVER_STATUS_WARNING -> {
                Log.w("JumpstartApplication", "⚠️ Loyal Ads SDK initialized with server warning", exception)
                initialized = true
            }
            InitStatus.FAILED -> {
                Log.e("JumpstartApplication", "❌ Loyal Ads SDK initialization failed", exception)
                initialized = false
            }
        }
    }
}

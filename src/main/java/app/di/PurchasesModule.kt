/*
 * Sets up the RevenueCat purchases SDK and the paywall manager; providePurchases must run before
 * anything reads Purchases.sharedInstance.
 */
package app.di

import android.content.Context
import app.paywall.PaywallManager
import app.paywall.PaywallManagerImpl
import app.dispatchers.AppDispatchers
import com.revenuecat.purchases.LogLevel
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import logcat.LogPriority
import logcat.logcat

object PurchasesModule {
    fun providePaywallManager(
        dispatchers: AppDispatchers,
        purchases: Purchases,
    ): PaywallManager = PaywallManagerImpl(dispatchers)

    fun providePurchases(context: Context): Purchases {
        val configuration = PurchasesConfiguration.Builder(
            context,
            "REVENUECAT_API_KEY"
        )
            .build()
        // configure sets up the process-wide singleton, and sharedInstance below can only be used
        // after this call, so these lines must stay in this order.
        Purchases.configure(configuration)
        Purchases.logLevel = LogLevel.INFO
        logcat(LogPriority.DEBUG) {
            "RevenueCat SDK initialized with key: ${"REVENUECAT_API_KEY".take(10)}..."
        }
        return Purchases.sharedInstance
    }
}

/*
 * Connects the billing SDK's customer updates to the app's subscription flag.
 */
package app.paywall

import android.app.Activity
import app.dispatchers.AppDispatchers
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.UpdatedCustomerInfoListener
import util.SubscriptionStatus

/**
 * Callers pair these calls. attach installs the update listener, and detach removes it.
 */
interface PaywallManager {
    fun attach(activity: Activity)
    fun detach()
}

/**
 * Follows the customer's entitlements in the billing SDK while an activity is attached: any active
 * entitlement makes the user a subscriber, which [SubscriptionStatus] tells its listeners. Nothing
 * holds the activity, so detach() only stops following.
 */
class PaywallManagerImpl(dispatchers: AppDispatchers) : PaywallManager {
    override fun attach(activity: Activity) {
        // The listener lives on the shared Purchases singleton. A second attach replaces the first
        // one's listener, and a single detach clears it for everyone.
        Purchases.sharedInstance.updatedCustomerInfoListener = UpdatedCustomerInfoListener { customerInfo ->
            SubscriptionStatus.setSubscribed(customerInfo.activeEntitlements.isNotEmpty())
        }
    }

    override fun detach() {
        // Updates stop here, but SubscriptionStatus keeps the last value it was given.
        Purchases.sharedInstance.updatedCustomerInfoListener = null
    }
}

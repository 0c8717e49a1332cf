// Stand-in for the RevenueCat billing SDK. Billing is not rebuilt: no store or server is contacted.
// The customer has no entitlement unless a test's own call to setActiveEntitlements grants one.
package com.revenuecat.purchases

import android.content.Context

enum class LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR }

class PurchasesConfiguration private constructor(val context: Context, val apiKey: String) {
    class Builder(private val context: Context, private val apiKey: String) {
        fun build() = PurchasesConfiguration(context, apiKey)
    }
}

/**
 * Entitlements are plain names here, whereas the SDK's CustomerInfo holds them under
 * entitlements.active as a map of EntitlementInfo.
 */
class CustomerInfo(val activeEntitlements: Set<String>)

fun interface UpdatedCustomerInfoListener {
    fun onReceived(customerInfo: CustomerInfo)
}

class Purchases private constructor(val configuration: PurchasesConfiguration) {
    private var customerInfo = CustomerInfo(emptySet())

    /** Gets the customer's current info when set, then each change. */
    var updatedCustomerInfoListener: UpdatedCustomerInfoListener? = null
        set(value) {
            field = value
            value?.onReceived(customerInfo)
        }

    /** For tests only: what the store would report after a purchase, or once it has ended. */
    fun setActiveEntitlements(vararg entitlements: String) {
        customerInfo = CustomerInfo(entitlements.toSet())
        updatedCustomerInfoListener?.onReceived(customerInfo)
    }

    companion object {
        var logLevel = LogLevel.WARN

        lateinit var sharedInstance: Purchases
            private set

        fun configure(configuration: PurchasesConfiguration): Purchases =
            Purchases(configuration).also { sharedInstance = it }
    }
}

/*
 * Reports whether the app-open ad is withheld, using the subscription state.
 */
package adstate

import util.SubscriptionStatus

object AdState {
    /** Ad-free users get no app-open ad. */
    fun isAppOpenSuppressed() = SubscriptionStatus.isAdFree()
}

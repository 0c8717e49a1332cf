/*
 * Holds one process-wide subscribed flag, which the paywall's billing listener writes and the ad
 * code reads. Listeners are called only when the flag actually changes. Also checks whether the
 * app may post notifications.
 */
package util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import java.util.concurrent.CopyOnWriteArrayList

/** The app's one subscription state: a subscriber is ad-free. Listeners are told of each change. */
object SubscriptionStatus {
    /**
     * Volatile, so a read on any thread sees the most recent write.
     */
    @Volatile
    private var subscribed = false
    /**
     * Copy-on-write, so a listener may add or remove listeners while it is being called. Each
     * notification walks a snapshot of the list.
     */
    private val listeners = CopyOnWriteArrayList<(Boolean) -> Unit>()

    fun isSubscribed() = subscribed

    fun isAdFree() = subscribed

    fun setSubscribed(value: Boolean) {
        // For example, two calls with true notify listeners only once.
        if (subscribed == value) return
        subscribed = value
        // Listeners run on the caller's thread, in the order they were added, and receive the new
        // value.
        listeners.forEach { it(value) }
    }

    fun addOnSubscriptionChangeListener(listener: (Boolean) -> Unit) {
        // Adding the same lambda twice makes it run twice per change; each remove takes out one
        // copy.
        listeners += listener
    }

    fun removeOnSubscriptionChangeListener(listener: (Boolean) -> Unit) {
        listeners -= listener
    }
}

fun hasNotificationPermission(context: Context) =
    ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

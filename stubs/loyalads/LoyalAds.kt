// Stand-in for the Loyal ad SDK's start (obfuscated members e/a/k as the app calls them) and the fill
// switch shared by every ad stand-in. Ad services are not rebuilt: nothing is contacted.
package loyalads

import android.content.Context
import android.os.Handler
import android.os.Looper

enum class InitStatus { SUCCEEDED, SERVER_STATUS_WARNING, FAILED }

class LoyalAds private constructor() {
    fun a(): LoyalAds = this

    /** Starts the SDK; the status is reported on the main looper a moment later, as a server round trip would. */
    fun k(context: Context, appKey: String, callback: (InitStatus, Exception?) -> Unit) {
        Handler(Looper.getMainLooper()).postDelayed({ callback(InitStatus.SUCCEEDED, null) }, INIT_DELAY_MS)
    }

    companion object {
        const val INIT_DELAY_MS = 500L
        val e = LoyalAds()
    }
}

/** Whether ad loads fill; a test may switch every ad stand-in to no fill. */
object AdFill {
    @Volatile
    var available = true
}

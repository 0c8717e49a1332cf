// Stand-in for the app's consent SDK (obfuscated members a/d/e as the app calls them): no consent
// dialog is shown. `e` is true when the user has refused ads; ads are allowed unless a test sets it.
package consent

import android.content.Context

class ConsentManager private constructor() {
    @Volatile
    var e = false

    /** Reads the stored consent; this stand-in keeps it in memory, in [e]. */
    fun d(context: Context) {}

    companion object {
        val a = ConsentManager()
    }
}

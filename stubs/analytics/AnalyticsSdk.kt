// Stand-in for the app's analytics SDK (obfuscated members a/b as the app calls them): no analytics
// server is contacted; it starts with the app's key and keeps the app's preferences.
package analytics

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

class AnalyticsSdk private constructor() {
    private var preferences: SharedPreferences? = null

    fun b(context: Context, key: String) {
        Log.d("AnalyticsSdk", "Analytics started for ${context.packageName}")
    }

    fun a(prefs: SharedPreferences) {
        preferences = prefs
    }

    companion object {
        val a = AnalyticsSdk()
    }
}

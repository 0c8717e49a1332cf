/*
 * Derives the web site's addresses from a base URL and carries the app version. Also declares a
 * cookie delegate that is built from the base URL.
 */
package app.network

interface AppUrls {
    /** The app version that the server checks (it answers 426 when this one is no longer supported). */
    val appVersion: String

    /** The start page of the web site. */
    fun matchDayLocation(): String
}

class AppUrlsImpl(private val baseUrl: String, override val appVersion: String) : AppUrls {
    override fun matchDayLocation() = "$baseUrl/match_day"
}

interface CookieManagerDelegate

class CookieManagerDelegateImpl(baseUrl: String) : CookieManagerDelegate

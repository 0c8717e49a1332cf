/*
 * OkHttp interceptors for the API client. Two of them add request headers: the JSON Accept type
 * and the app version taken from AppUrls. The third logs failed responses and leaves them
 * unchanged. OkHttp runs them in the order the client registers them.
 */
package app.network

import com.velvotor.androidai.http.models.ErrorResponse
import kotlinx.serialization.json.Json
import logcat.LogPriority
import logcat.logcat
import okhttp3.Interceptor
import okhttp3.Response

/** Asks the API for JSON. */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build())
}

/** Sends the app version that [AppUrls] holds, so the server can ask for an update. */
class AppUrlInterceptor(private val appUrls: AppUrls) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header(APP_VERSION_HEADER, appUrls.appVersion).build())

    companion object {
        const val APP_VERSION_HEADER = "X-App-Version"
    }
}

/** Logs an unsuccessful response with its error body's formatted errors; the response goes on unchanged. */
class ErrorInterceptor : Interceptor {
    /**
     * Unknown keys in an error body are skipped instead of failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful) {
            // peekBody copies the body without consuming it, so later readers still get the full
            // body. Long.MAX_VALUE means the whole body is buffered in memory.
            val body = response.peekBody(Long.MAX_VALUE).string()
            // A body that does not decode as ErrorResponse is logged raw. For example, a 502 with
            // the body "Bad gateway" logs that text as it is.
            val errors = runCatching { json.decodeFromString<ErrorResponse>(body).formattedErrors() }.getOrDefault(body)
            logcat(LogPriority.WARN) { "HTTP ${response.code} for ${response.request.url}: $errors" }
        }
        return response
    }
}

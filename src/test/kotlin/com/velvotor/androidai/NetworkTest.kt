/*
 * Checks the app's networking from two sides: a real Retrofit call against a local MockWebServer,
 * and the plain-text form of ErrorResponse. The first test queues one JSON reply and builds the
 * client, Retrofit and API through NetworkModule, pointed at the server. It makes one call, then
 * inspects the single request the server recorded. The second test needs no network.
 */
package com.velvotor.androidai

import app.di.NetworkModule
import com.haroldadmin.cnradapter.NetworkResponse
import com.velvotor.androidai.http.NavigationTabsApi
import com.velvotor.androidai.http.models.ErrorResponse
import com.velvotor.androidai.http.models.NavigationTabData
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test

class NetworkTest {
    @Test
    fun requestsCarryTheHeadersAndVersionAndIgnoreUnknownKeys() = runBlocking {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("""[{"title":"Home","path":"/","icon":null,"new_key":true}]"""))
            val baseUrl = server.url("/").toString().trimEnd('/')
            val client = NetworkModule.provideOkHttpClient(NetworkModule.provideAppUrls(baseUrl))
            val api = NetworkModule.provideRetrofit(client, baseUrl).create(NavigationTabsApi::class.java)
            assertEquals(NetworkResponse.Success(listOf(NavigationTabData("Home", "/", null))), api.navigationTabs())
            val request = server.takeRequest()
            assertEquals("/api/v1/navigation_tabs", request.path)
            assertEquals("application/json", request.getHeader("Accept"))
            assertEquals("426", request.getHeader("X-App-Version"))
        }
    }

    @Test
    fun formattedErrorsListEachFieldsMessages() {
        val errors = ErrorResponse("Invalid", mapOf("email" to listOf("is taken", "is too long"), "name" to listOf("is blank")))
        assertEquals("Invalid\n- email: is taken\n- email: is too long\n- name: is blank", errors.formattedErrors())
        // A blank message is left out, so the text starts at the first field line. An empty
        // message with no field errors gives the fallback text instead.
        assertEquals("- name: is blank", ErrorResponse(" ", mapOf("name" to listOf("is blank"))).formattedErrors())
        assertEquals("No error(s) found", ErrorResponse("").formattedErrors())
    }
}

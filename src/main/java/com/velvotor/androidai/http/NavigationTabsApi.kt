/*
 * Retrofit API for the tab list. It sends a GET to navigation_tabs, resolved against the client's
 * base URL, and yields a NetworkResponse holding either the tabs or an ErrorResponse.
 */
package com.velvotor.androidai.http

import com.haroldadmin.cnradapter.NetworkResponse
import com.velvotor.androidai.http.models.ErrorResponse
import com.velvotor.androidai.http.models.NavigationTabData
import retrofit2.http.GET

interface NavigationTabsApi {
    @GET("navigation_tabs")
    suspend fun navigationTabs(): NetworkResponse<List<NavigationTabData>, ErrorResponse>
}

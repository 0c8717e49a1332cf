/*
 * Loads the tab list once when the view model is created and publishes either the tabs or a hidden
 * state. It also turns notification taps into one navigation route per message id. The activity
 * observes uiState and navigationRoute, and both are set on the main thread: by viewModelScope
 * here and by the caller of setLatestNotification.
 */
package com.velvotor.androidai.main

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.BaseApplication
import com.haroldadmin.cnradapter.NetworkResponse
import com.velvotor.androidai.http.NavigationTabsApi
import com.velvotor.androidai.http.models.NavigationTabData
import kotlinx.coroutines.launch
import logcat.LogPriority
import logcat.logcat

/**
 * ShowTabs wraps the list in its own LiveData, which the tab bar observes.
 */
sealed class UiState {
    data class ShowTabs(val tabs: LiveData<List<NavigationTabData>>) : UiState()

    /**
     * Used both for an empty list and for every failed load.
     */
    data object HideTabs : UiState()
}

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val _uiState = MutableLiveData<UiState>()
    val uiState: LiveData<UiState> = _uiState

    private val _navigationRoute = MutableLiveData<String>()
    val navigationRoute: LiveData<String> = _navigationRoute

    /**
     * Null until the first notification arrives, so the first id always routes.
     */
    private var latestMessageId: String? = null

    init {
        // Creating this view model reads the application's lazy Retrofit client, and so its base
        // URL. The application must be a BaseApplication.
        val api = (application as BaseApplication).retrofit.create(NavigationTabsApi::class.java)
        // The request is cancelled when the view model is cleared. uiState stays null until the
        // request finishes.
        viewModelScope.launch {
            // Every outcome sets a state. ServerError is checked before Error because it is itself
            // an Error; swapping the branches would lose the code and the body.
            _uiState.value = when (val response = api.navigationTabs()) {
                is NetworkResponse.Success ->
                    if (response.body.isEmpty()) UiState.HideTabs else UiState.ShowTabs(MutableLiveData(response.body))
                is NetworkResponse.ServerError -> {
                    // For example, a 422 with an errors body logs "Tabs not loaded (422): "
                    // followed by the formatted errors. A missing or undecodable body logs as
                    // null.
                    logcat(LogPriority.WARN) { "Tabs not loaded (${response.code}): ${response.body?.formattedErrors()}" }
                    UiState.HideTabs
                }
                is NetworkResponse.Error -> {
                    // Covers transport and other failures that carry no server body.
                    logcat(LogPriority.WARN) { "Tabs not loaded: ${response.error}" }
                    UiState.HideTabs
                }
            }
        }
    }

    /** Routes to a notification's url once per message id. */
    fun setLatestNotification(messageId: String, url: String) {
        // For example, m1 followed by m1 routes once, while m1 followed by m2 routes twice.
        if (messageId == latestMessageId) return
        latestMessageId = messageId
        // setValue must run on the main thread. LiveData keeps the url, so an observer that
        // attaches later still receives it.
        _navigationRoute.value = url
    }
}

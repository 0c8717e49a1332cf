/*
 * Draws the bottom navigation bar from a live tab list and the current route flow, and recomposes
 * when either of them changes.
 */
package com.velvotor.androidai.main

import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.LiveData
import com.velvotor.androidai.http.models.NavigationTabData
import dev.hotwire.navigation.activities.HotwireActivity
import kotlinx.coroutines.flow.StateFlow

/**
 * The tab bar: the tab whose path the current route shows is selected (none for an empty route),
 * and a tap routes the current navigator to the tab's path.
 */
@Composable
fun MainActivityTabsContent(tabs: LiveData<List<NavigationTabData>>, currentRoute: StateFlow<String>, activity: HotwireActivity) {
    // Starts empty until the LiveData delivers a value, so the bar first draws with no items.
    val tabList by tabs.observeAsState(emptyList())
    // Starts from the flow's current value, so a route already set is reflected on the first
    // frame.
    val route by currentRoute.collectAsState()
    MaterialTheme {
        // There is one item per tab, in list order. A tap routes the activity's current navigator
        // and does nothing when there is no navigator.
        NavigationBar {
            tabList.forEach { tab ->
                NavigationBarItem(
                    selected = route.isNotEmpty() && route.endsWith(tab.path),
                    onClick = { activity.delegate.currentNavigator?.route(tab.path) },
                    icon = {
                        BadgedBox(badge = {
                            if (tab.showNotificationBadge) Badge { if (tab.count > 0) Text("${tab.count}") }
                        }) { Text(tab.title) }
                    },
                )
            }
        }
    }
}

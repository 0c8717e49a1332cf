/*
 * Holds one navigation tab's data, which kotlinx.serialization decodes and encodes.
 */
package com.velvotor.androidai.http.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing badge flag or count decodes as false or 0, and the flag's JSON key is
 * show_notification_badge.
 */
@Serializable
data class NavigationTabData(
    val title: String,
    val path: String,
    val icon: String?,
    @SerialName("show_notification_badge") val showNotificationBadge: Boolean = false,
    val count: Int = 0
)

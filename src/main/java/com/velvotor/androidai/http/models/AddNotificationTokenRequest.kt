/*
 * JSON body carrying a notification token, with platform defaulting to fcm and always encoded even
 * when left at that default.
 */
package com.velvotor.androidai.http.models

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class AddNotificationTokenRequest(
    val token: String,
    @EncodeDefault
    val platform: String = "fcm"
)

/*
 * Serializable class with no properties, standing for a response body that has no fields.
 */
package com.velvotor.androidai.http.models

import kotlinx.serialization.Serializable

@Serializable
class EmptyResponse

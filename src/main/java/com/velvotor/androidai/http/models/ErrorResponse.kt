/*
 * Holds a top-level error message plus a list of messages for each field, and formats them as
 * text.
 */
package com.velvotor.androidai.http.models

import kotlinx.serialization.Serializable

@Serializable
data class ErrorResponse(
    val error: String,
    val errors: Map<String, List<String>> = emptyMap()
) {
    /**
     * For example, error "Bad" with errors {name: [empty]} gives "Bad\n- name: empty"; a blank
     * error with no field errors trims to empty and returns defaultMessage.
     */
    fun formattedErrors(defaultMessage: String = "No error(s) found"): String {
        return buildString {
            appendLine(error)
            if (errors.isNotEmpty()) {
                errors.forEach { (field, messages) ->
                    messages.forEach { message ->
                        appendLine("- $field: $message")
                    }
                }
            }
        }.trim().ifEmpty { defaultMessage }
    }
}

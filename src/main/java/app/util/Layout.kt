/*
 * Shared Compose layout sizes, plus a lookup that follows a context's chain of wrapped base
 * contexts until it reaches an activity.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.ui.unit.dp

val ContentWidth = 360.dp
val ItemSpacing = 16.dp
val ScreenPadding = 24.dp

/** The activity this context belongs to, or null outside one. */
tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

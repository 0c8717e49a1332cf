/*
 * Renders a centred error panel for a failed web load. It shows a title, a message chosen from the
 * HTTP status and connectivity, and, for status 426, a button that opens the app's store listing.
 * errorMessageId picks the message text. The button is wired to openAppStore only when the
 * composable sits inside an Activity, and openAppStore falls back from the store app to the web
 * store page.
 */
package app.web

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.R
import app.ui.ErrorActionButton
import app.ui.scaffold.ErrorScaffold
import app.util.ContentWidth
import app.util.ItemSpacing
import app.util.ScreenPadding
import app.util.findActivity
import logcat.LogPriority
import logcat.asLog
import logcat.logcat

@Composable
fun WebErrorScreen(code: Int = 0, fillScreen: Boolean = true, isOffline: Boolean = true) {
    ErrorScaffold {
        Box(
            modifier = Modifier
                .padding(ScreenPadding)
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.background)
                .then(if (fillScreen) Modifier.fillMaxSize() else Modifier.height(200.dp)),
            contentAlignment = Alignment.Center
        ) {
            // For code 503 the title reads as the localized title followed by " (503)".
            val codeSuffix = if (code > 0) " ($code)" else ""
            // findActivity can return null when the composition is not hosted in an Activity; then
            // the update button below is left out even for 426.
            val activity = LocalContext.current.findActivity()
            Column(
                modifier = Modifier.width(ContentWidth).padding(ScreenPadding),
                verticalArrangement = Arrangement.spacedBy(ItemSpacing),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.web_error_title) + codeSuffix,
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onBackground,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = stringResource(errorMessageId(code, isOffline)),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onBackground,
                    textAlign = TextAlign.Center
                )
                // 426 Upgrade Required: offer to update the app from the store
                if (code == 426 && activity != null) {
                    ErrorActionButton(
                        modifier = Modifier.padding(ItemSpacing),
                        text = R.string.update_app,
                        onClick = { activity.openAppStore() }
                    )
                }
            }
        }
    }
}

@androidx.annotation.StringRes
private fun errorMessageId(code: Int, isOffline: Boolean) = when {
    code == 401 -> R.string.web_error_unauthorized
    code == 403 -> R.string.web_error_forbidden
    code == 404 -> R.string.web_error_not_found
    code == 426 -> R.string.web_error_update_required
    code in 400..499 -> R.string.web_error_client
    code in 500..599 -> R.string.web_error_server
    isOffline -> R.string.web_error_offline
    else -> R.string.web_error_generic
}


private fun Activity.openAppStore() {
    try {
        // The market: scheme opens the store app directly; if no app handles it, startActivity
        // throws ActivityNotFoundException and the catch below retries with the web listing.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.example.app")))
    } catch (exception: ActivityNotFoundException) {
        logcat("WebErrorScreen", LogPriority.WARN) { exception.asLog() }
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=org.example.app")
            )
        )
    }
}

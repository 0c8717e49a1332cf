/*
 * Draws a full-width bar in the theme's primary-container colour, with the app name as a large
 * title.
 */
package ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velvotor.androidai.R

/** The app's name in a bar above the web content. */
@Composable
fun TopBar() {
    MaterialTheme {
        Surface(modifier = Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.primaryContainer) {
            // statusBarsPadding is applied before the 16 dp padding. The title therefore clears
            // the status bar inset first and then sits a further 16 dp in. Reordering the
            // modifiers would change the spacing.
            Text(
                text = stringResource(R.string.app_name),
                modifier = Modifier.statusBarsPadding().padding(16.dp),
                style = MaterialTheme.typography.titleLarge,
            )
        }
    }
}

/*
 * Wraps error-screen content in the Material theme and a full-screen surface painted with the
 * theme's background colour, so the content sets neither of these itself.
 */
package app.ui.scaffold

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** The themed surface that error screens are drawn on. */
@Composable
fun ErrorScaffold(content: @Composable () -> Unit) {
    MaterialTheme {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            content()
        }
    }
}

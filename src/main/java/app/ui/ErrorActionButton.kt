/*
 * A Material button whose label is looked up from a string resource. The caller supplies the click
 * action and may size or place it through the modifier.
 */
package app.ui

import androidx.annotation.StringRes
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

@Composable
fun ErrorActionButton(modifier: Modifier = Modifier, @StringRes text: Int, onClick: () -> Unit) {
    Button(onClick = onClick, modifier = modifier) {
        Text(stringResource(text))
    }
}

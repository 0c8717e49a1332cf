// Stand-in for Hotwire Native Android (dev.hotwire.*), which no registry here serves: keyboard insets.
package dev.hotwire.navigation.util

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

/** Pads the view's bottom by the keyboard's height while it shows. */
fun View.applyDefaultImeWindowInsets() {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        view.updatePadding(bottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom)
        insets
    }
}

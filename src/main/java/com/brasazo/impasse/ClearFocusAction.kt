/*
 * Wraps a focus manager as a no-argument callback that clears the current focus.
 */
package com.brasazo.impasse

import androidx.compose.ui.focus.FocusManager

internal class ClearFocusAction(
    private val focusManager: FocusManager
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus()
    }
}

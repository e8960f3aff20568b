/*
 * Wraps FocusManager.clearFocus as a no-argument callback that removes focus from the focused
 * element.
 */
package com.brasazo.impasse

import androidx.compose.ui.focus.FocusManager

class FocusClearAction (
    private val focusManager: FocusManager
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus()
    }
}

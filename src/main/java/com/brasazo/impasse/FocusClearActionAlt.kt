/*
 * Same behavior as FocusClearAction: a no-argument callback that clears the current focus.
 */
package com.brasazo.impasse

import androidx.compose.ui.focus.FocusManager

class FocusClearActionAlt (
    private val focusManager: FocusManager
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus()
    }
}

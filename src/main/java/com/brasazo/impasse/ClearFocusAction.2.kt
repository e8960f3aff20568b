package com.brasazo.impasse

import androidx.compose.ui.focus.FocusManager

/**
 * Lets clearing focus be passed wherever a no-argument callback is expected.
 */
internal class ClearFocusAction(private val focusManager: FocusManager) :
    () -> Unit {
    override fun invoke() {
        focusManager.clearFocus()
    }
}

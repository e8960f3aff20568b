package com.brasazo.impasse

import androidx.compose.ui.focus.FocusManager

/**
 * Lets focusManager.clearFocus be passed wherever a no-argument () -> Unit callback is expected.
 */
private class ClearFocusAction(
    private val focusManager: FocusManager
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus()
    }
}

package com.brasazo.impasse

import androidx.compose.ui.focus.FocusManager

/**
 * Usable wherever a () -> Unit callback is expected; clears focus from whatever holds it.
 */
private class ClearFocusAction(
    private val focusManager: FocusManager,
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus()
    }
}

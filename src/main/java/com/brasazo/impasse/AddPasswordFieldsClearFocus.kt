/*
 * Wraps a FocusManager as a no-argument callback that clears the current focus.
 */
package com.brasazo.impasse

import androidx.compose.ui.focus.FocusManager

class AddPasswordFieldsClearFocus(private val focusManager: FocusManager) : () -> Unit {
    override fun invoke() {
       focusManager.clearFocus()
    }
}

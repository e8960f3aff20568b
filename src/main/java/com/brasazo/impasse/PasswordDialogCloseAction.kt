/*
 * Sets the shared open flag to false; calling it when already closed just leaves it false.
 */
package com.brasazo.impasse

import androidx.compose.runtime.MutableState

/**
 * Closes the password dialog
 */
class PasswordDialogCloseAction (
    private val openDialogWindow: MutableState<Boolean>,

    )
    : () -> Unit {
    override fun invoke() {
        openDialogWindow.value = false
    }
}

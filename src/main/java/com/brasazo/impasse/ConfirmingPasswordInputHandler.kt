/*
 * Accepts edits to the confirming password state, ignoring any whole edit over 60 characters
 * rather than cutting it short.
 */
package com.brasazo.impasse

import androidx.compose.runtime.MutableState

private class ConfirmingPasswordInputHandler(private val confirmingPassword: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(text: String) {
        // Input is limited to 60 characters
        if (text.length <= 60) {
            confirmingPassword.value = text
        }
    }
}

/*
 * Stores master password edits up to 60 characters and clears the error flag on every call, even
 * when the edit is rejected.
 */
package com.brasazo.impasse

import androidx.compose.runtime.MutableState

private class MasterPasswordInputHandler(
    private val masterPassword: MutableState<String>,
    private val textFieldInputIsError: MutableState<Boolean>
) :
    (String) -> Unit {
    override fun invoke(text: String) {
        // Input is limited to 60 characters
        if (text.length <= 60) {
            masterPassword.value = text
        }
        textFieldInputIsError.value = false
    }
}

/*
 * Callback for password edits that stores the new text in shared state.
 */
package com.brasazo.impasse

import androidx.compose.runtime.MutableState

class AddPasswordFieldsPasswordChange(
    private val passwordState: MutableState<String>,
    private val textFieldInputIsErrorState: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        // Input is capped at 60 characters
        if (text.length <= 60) passwordState.value = text
        // This runs even when the text is rejected: a 61-character input keeps the old password
        // but still clears the error.
        textFieldInputIsErrorState.value = false
    }
}

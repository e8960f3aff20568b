package com.brasazo.impasse

import androidx.compose.runtime.MutableState

/**
 * Lambda to sanitize the user input of password for the ViewPasswordDialog composable function.
 */
class PasswordChange(
    private val password: MutableState<String>,
    private val textFieldInputIsError: MutableState<Boolean>
) : Function1<String, Unit> {
    /**
     * Input over 60 characters is dropped whole, not cut down, so a 61-character paste leaves the
     * old value. The error flag clears regardless.
     */
    override operator fun invoke(text: String) {
        // Set maximum length for OutlinedTextField to one line worth of text.
        if (text.length <= 60) {
            // Update password with input, only if it is at most 60 characters.
            password.value = text
        }
        // Clear the input error flag.
        textFieldInputIsError.value = false
    }
}

/*
 * Handles master password field edits: text of 61 or more characters is ignored and the old value
 * kept, while every edit clears the error flag left by a failed login.
 */
package com.brasazo.impasse

import androidx.compose.runtime.MutableState

internal class PasswordInputHandler(
    private val masterPassword: MutableState<String>,
    private val textFieldInputIsError: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(text: String) {
        // Master password input is limited to 60 characters
        if (text.length <= 60) {
            masterPassword.value = text
        }
        textFieldInputIsError.value = false
    }
}

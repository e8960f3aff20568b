package com.brasazo.impasse

import androidx.compose.runtime.MutableState

private class PasswordInputHandler(
    private val masterPassword: MutableState<String>,
    private val textFieldInputIsError: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(input: String) {
        // Input over 60 characters is dropped and the previous value kept, but the error flag
        // still clears.
        if (input.length <= 60)
        {
            masterPassword.value = input
        }
        textFieldInputIsError.value = false
    }
}

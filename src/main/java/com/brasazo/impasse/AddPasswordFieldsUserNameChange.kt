package com.brasazo.impasse

import androidx.compose.runtime.MutableState

class AddPasswordFieldsUserNameChange(
    private val userNameState: MutableState<String>,
    private val textFieldInputIsErrorState: MutableState<Boolean>,
) : (String) -> Unit {
    /**
     * At 61 or more characters the change is dropped whole and the previous username stays.
     */
    override fun invoke(it: String) {
        // Input is capped at 60 characters
        if (it.length <= 60) userNameState.value = (
            it
        )
        // Cleared on every keystroke, including rejected ones.
        textFieldInputIsErrorState.value = (
            false
        )
    }
}

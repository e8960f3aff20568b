package com.brasazo.impasse

import androidx.compose.runtime.MutableState

/**
 * Lambda to toggle the showPassword flag as clicked for password OutlinedTextField.
 */
class TogglePasswordVisibility(
    private val passwordVisible: MutableState<Boolean>
) : Function0<Unit> {
    // Toggles passwordVisibility from View to Hide.
    override operator fun invoke() {
        // Toggles the passwordVisibility directly.
        passwordVisible.value = !passwordVisible.value
    }
}

/*
 * Flips the shared passwordVisible state on each call, so repeated clicks alternate between the
 * two values.
 */
package com.brasazo.impasse

import androidx.compose.runtime.MutableState

internal class PasswordVisibilityToggle(
    private val passwordVisible: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        passwordVisible.value = !passwordVisible.value
    }
}

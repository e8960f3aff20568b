/*
 * On each invocation, writes the result of PasswordUtility().generate() into the password state.
 */
package com.brasazo.impasse

import androidx.compose.runtime.MutableState

class GeneratePasswordAction(private val password: MutableState<String>) : () -> Unit {
    override fun invoke() {
        password.value = PasswordUtility().generate()
    }
}

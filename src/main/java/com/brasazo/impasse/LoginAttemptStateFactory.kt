/*
 * Creates the loginAttempt flag as Compose state, starting false before any login attempt runs.
 */
package com.brasazo.impasse

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object LoginAttemptStateFactory : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}

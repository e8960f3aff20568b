/*
 * Creates the field error flag as Compose state, starting false; failed logins set it and any
 * password edit clears it.
 */
package com.brasazo.impasse

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TextFieldInputIsErrorStateFactory : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}

/*
 * Each invocation yields a new MutableState whose initial value is an empty string.
 */
package com.brasazo.impasse

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object UserNameStateInitializer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}

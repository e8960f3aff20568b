/*
 * Each invocation yields a new MutableState whose initial value is false.
 */
package com.brasazo.impasse

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object IsExistingPasswordStateInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}

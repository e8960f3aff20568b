/*
 * Returns a new empty string state on every call, so no two callers share one.
 */
package com.brasazo.impasse

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SearchTextStateFactory : ()-> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}

/*
 * Flips the shared expanded flag on every call, so repeated calls alternate it. The Boolean
 * argument is never read.
 */
package com.brasazo.impasse

import androidx.compose.runtime.MutableState

class AddPasswordFieldsToggleExpanded(
    private val expandedState :MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(isExpanded: Boolean) {
        expandedState.value = !expandedState.value
    }
}

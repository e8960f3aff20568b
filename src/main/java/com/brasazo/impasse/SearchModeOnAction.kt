/*
 * Turns search mode on; nothing here ever turns it back off.
 */
package com.brasazo.impasse

import androidx.compose.runtime.MutableState

class SearchModeOnAction (
    private val searchMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        searchMode.value = true
    }
}

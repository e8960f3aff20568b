/*
 * Stores each new search text unchanged in shared state, for an onValueChange callback.
 */
package com.brasazo.impasse

import androidx.compose.runtime.MutableState

class SearchTextChangeAction (
    private val searchText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        searchText.value = text
    }
}

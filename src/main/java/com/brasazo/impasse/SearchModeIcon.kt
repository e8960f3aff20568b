/*
 * Shows a search icon button that switches the shared search flag on when tapped.
 */
package com.brasazo.impasse

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class SearchModeIcon (
    private val searchMode: MutableState<Boolean>
    ) {
    @Composable
    fun Content() {
        // Keyed on the state object, so the same handler is reused across recompositions.
        val onClick = remember(searchMode) {
            SearchModeOnAction(
                searchMode
            )
        }
        IconButton(onClick = onClick) {
            ViewPasswordsActivityIcons.SearchIcon()
        }
    }
}

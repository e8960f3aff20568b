/*
 * Supplies the vault screen's search icon as a composable; the content description "Search" is the
 * text that accessibility services and UI tests find it by.
 */
package com.brasazo.impasse

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Icons shown on the vault screen. */
object ViewPasswordsActivityIcons {
    @Composable
    fun SearchIcon() {
        Icon(imageVector = Icons.Filled.Search, contentDescription = "Search")
    }
}

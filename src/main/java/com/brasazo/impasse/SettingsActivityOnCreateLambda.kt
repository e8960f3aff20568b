/*
 * Fills the screen with a Material surface in theme colors and renders the settings content for
 * the given activity inside it, through a composable invoke operator.
 */
package com.brasazo.impasse

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class SettingsActivityOnCreateLambda(
    private val activity: SettingsActivity,
) {
    @Composable
    operator fun invoke() {
        Surface(
            modifier = Modifier.fillMaxSize(),
            shape = MaterialTheme.shapes.small,
            color = MaterialTheme.colorScheme.background,
            contentColor = MaterialTheme.colorScheme.contentColorFor(MaterialTheme.colorScheme.background),
        ) {
            // Builds a new content object on each recomposition and calls it at once, so it
            // inherits this surface's content color.
            SettingsActivityContent(activity)()
        }
    }
}

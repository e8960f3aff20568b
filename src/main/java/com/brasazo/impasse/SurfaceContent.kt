/*
 * Fills the whole screen with a Material surface in the theme background colour, with its content
 * colour matched to that background, and hosts the view-model content inside it.
 */
package com.brasazo.impasse

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.io.File

internal class SurfaceContent (
    private val databaseFile: File,
    private val activity: ViewPasswordsActivity
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Zero elevations and a null border mean the surface adds no shadow, tonal tint or outline
        // around the content.
        Surface(
            modifier = Modifier.fillMaxSize(),
            shape = MaterialTheme.shapes.small,
            color = MaterialTheme.colorScheme.background,
            contentColor = MaterialTheme.colorScheme.contentColorFor(MaterialTheme.colorScheme.background),
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
            border = null,
            content = { ViewModelContent(databaseFile, activity)() },
        )
    }
}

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
        val modifier = Modifier.fillMaxSize()
        val backgroundColor = MaterialTheme.colorScheme.background
        val shape = MaterialTheme.shapes.small
        // The content color is derived from the same background passed as color, so text contrasts
        // with this surface.
        val contentColor = MaterialTheme.colorScheme.contentColorFor(MaterialTheme.colorScheme.background)
        // Zero elevations and no border keep this a flat, full-screen background behind the
        // password screen.
        val tonalElevation = 0.dp
        val shadowElevation = 0.dp
        val borderStroke = null
        val content = ViewModelContent(databaseFile, activity)

        Surface(
            modifier = modifier,
            shape = shape,
            color = backgroundColor,
            contentColor = contentColor,
            tonalElevation = tonalElevation,
            shadowElevation = shadowElevation,
            border = borderStroke,
            content = { content() },
        )
    }
}

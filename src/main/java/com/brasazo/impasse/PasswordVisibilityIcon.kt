/*
 * Wraps a painter and description as a composable lambda that draws a 30 dp icon, so the icon can
 * be passed as ready-made composable content; the description becomes the icon's accessibility
 * label.
 */
package com.brasazo.impasse

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp

internal class PasswordVisibilityIcon(
    private val image: Painter,
    private val description: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            painter = image,
            contentDescription = description,
            modifier = Modifier.size(30.dp)
        )
    }
}

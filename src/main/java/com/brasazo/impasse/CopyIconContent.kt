/*
 * Draws a 30 dp copy icon tinted with the colour given at construction; the class holds only that
 * colour and exposes one composable.
 */
package com.brasazo.impasse

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

class CopyIconContent(private val textColor:Color) {

    @Composable
    fun Content() {
        // The contentDescription gives screen readers a label.
        Icon(
            painter = painterResource(id = R.drawable.outline_content_copy_24),
            contentDescription = "Copy Contents",
            modifier = Modifier
                .size(30.dp),
            tint = textColor
        )
    }

}

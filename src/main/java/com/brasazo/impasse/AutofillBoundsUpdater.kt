/*
 * Keeps an autofill node's bounding box in step with layout by copying the composable's
 * window-relative bounds into it on each layout callback.
 */
package com.brasazo.impasse

import androidx.compose.ui.layout.boundsInWindow

@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
internal class AutofillBoundsUpdater(
    private val autoFillNode: androidx.compose.ui.autofill.AutofillNode
) : (androidx.compose.ui.layout.LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: androidx.compose.ui.layout.LayoutCoordinates) {
        autoFillNode.boundingBox = coordinates.boundsInWindow()
    }
}

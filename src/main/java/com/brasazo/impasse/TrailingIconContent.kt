package com.brasazo.impasse

import androidx.compose.foundation.clickable
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Small composable function for when the OutlinedTextField is clicked to show the options for the
 * menu.
 */
class TrailingIconContent(
    private val isEditableDialog: Boolean,
    private val icon: ImageVector,
    private val expanded: MutableState<Boolean>
) {
    /**
     * The icon is drawn only when the dialog is editable, so a read-only dialog offers no icon for
     * opening the menu. Each click flips expanded, so a second click closes the menu.
     */
    @Composable
    operator fun invoke() {
        // Check if the dialog is editable.
        if (isEditableDialog) {
            // Show Icon when the AlertDialog is editable.
            Icon(
                // Set custom value for trailing icon.
                imageVector = icon,
                // Set content-description.
                contentDescription = "contentDescription",
                // Set custom modifier for Icon.
                modifier =
                    // When the Icon is clicked, toggle the value of Expanded.
                    Modifier.clickable { expanded.value = !expanded.value }
            )
        }
    }
}

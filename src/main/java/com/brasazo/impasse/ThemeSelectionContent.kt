package com.brasazo.impasse

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel

import com.brasazo.impasse.ui.theme.ImPasseTheme

import java.io.File

// The main composable function for theme selection screen
class ThemeSelectionContent(
    private val databaseFile: File,
    private val activity: ThemeSelectionActivity
) {
    /**
     * isSystemInDarkTheme is read here, so this block recomposes when the system dark mode setting
     * changes.
     */
    @Composable
    operator fun invoke() {
        // App theme following the system dark mode setting
        ImPasseTheme(darkTheme = isSystemInDarkTheme()) {
            // viewModel() returns the same instance for this owner, but getSelectedTheme runs on
            // every recomposition of this block, not just once.
            Surface(
                modifier = Modifier.fillMaxSize(),
                shape = MaterialTheme.shapes.small,
                color = MaterialTheme.colorScheme.background,
                contentColor = contentColorFor(MaterialTheme.colorScheme.background)
            ) {
                // ViewModel scoped to the current ViewModelStoreOwner
                val viewModel: ImpasseViewModel = viewModel()
                
                // Initialize current theme from database via ViewModel
                viewModel.getSelectedTheme(databaseFile)
                
                // Theme Selection Screen - This is drawn directly as a Composable
                activity.DisplayThemeSelectionScreen(databaseFile, viewModel)
            }
        }
    }
}

/*
 * Wraps the add-password screen in the app theme, using dark mode when the system is in dark mode,
 * on a full-size surface with the theme background. Inside it, the view model is asked to load
 * categories, stored passwords and the selected theme from the database file. Both are then handed
 * to the activity's screen composable.
 */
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

/**
 * Themed content set up by [AddPasswordsActivity] for the add password screen.
 */
class AddPasswordsThemeContent(private val databaseFile: File,
                               private val activity: AddPasswordsActivity) {
    /**
     * Must be called from a composition, such as the activity's content block.
     */
    @Composable
    fun invoke() {
        ImPasseTheme(
            darkTheme = isSystemInDarkTheme()
        ) {
            // A surface container using the 'background' color from the theme
            Surface(
                modifier = Modifier.fillMaxSize(),
                shape = MaterialTheme.shapes.small,
                color = MaterialTheme.colorScheme.background,
                contentColor = MaterialTheme.colorScheme.contentColorFor(MaterialTheme.colorScheme.background)
            ) {
                // viewModel() returns the instance scoped to the nearest owner, so recompositions
                // reuse the same one.
                val impasseViewModel: ImpasseViewModel = viewModel()
                // Setup the category, password, and theme value lists
                impasseViewModel.getAllCategories(databaseFile)
                // These load calls run again on each recomposition of this surface, since no
                // effect wraps them.
                impasseViewModel.getAllStoredPasswords(databaseFile)
                impasseViewModel.getSelectedTheme(databaseFile)
                // Gets the same database file and view model that the loads above were issued
                // against.
                activity.DisplayAddPasswordScreen(
                    databaseFile,
                    impasseViewModel
                )
            }
        }
    }
}

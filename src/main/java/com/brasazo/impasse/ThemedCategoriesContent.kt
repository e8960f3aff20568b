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
 * Composable function representing the themed content for the category selection screen.
 *
 * This class is responsible for rendering the main UI layout of the screen.
 * It applies the app's theme, sets up the surface layout, and ensures that the content adapts
 * to the system's dark or light theme setting.
 *
 * @param databaseFile The file reference for the database used to fetch category data.
 * @param activity The SelectPasswordCategoryActivity that renders the categories screen.
 */
internal class ThemedCategoriesContent(
    private val databaseFile: File,
    private val activity: SelectPasswordCategoryActivity) {

    /**
     * Composable function to render the themed UI for the category selection screen.
     *
     * This function sets up the overall theme for the app using [ImPasseTheme] and applies
     * a [Surface] layout to the screen using the current theme's colors.
     *
     * The viewmodel is initialized and interacts with the database to fetch categories and themes.
     * It then calls the [DisplayCategoriesScreen] method to show the category selection screen.
     */
    @Composable
    operator fun invoke() {
        // Apply theme based on the system's dark theme setting.
        ImPasseTheme(darkTheme = isSystemInDarkTheme()) {
            // Surface layout with themed colors and content.
            Surface(
                modifier = Modifier.fillMaxSize(),
                shape = MaterialTheme.shapes.small,
                color = MaterialTheme.colorScheme.background,
                contentColor = contentColorFor(MaterialTheme.colorScheme.background)
            ) {

                // Initialize the ImpasseViewModel for fetching data and managing state.
                val impasseViewModel: ImpasseViewModel = viewModel()

                // Retrieve categories, password categories, and selected theme from the database.
                impasseViewModel.getAllCategories(databaseFile)
                // These fetches sit in the composable body, so every recomposition of this Surface
                // runs all three again against databaseFile. viewModel() returns the same instance
                // each time, and DisplayCategoriesScreen is handed that instance.
                impasseViewModel.getAllPasswordCategories(databaseFile)
                // The dark or light theme above comes from the system setting alone, not from this
                // stored selection.
                impasseViewModel.getSelectedTheme(databaseFile)

                // Display the categories screen using the viewModel.
                activity.DisplayCategoriesScreen(
                    databaseFile,
                    impasseViewModel
                )
            }
        }
    }
}

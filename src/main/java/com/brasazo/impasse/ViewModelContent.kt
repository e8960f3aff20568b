/*
 * Gets the view model scoped to the current owner and asks it to load categories, the selected
 * theme and all passwords from the database file. It then passes the view model to the activity's
 * screen.
 */
package com.brasazo.impasse

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import java.io.File

internal class ViewModelContent(
    private val databaseFile: File,
    private val activity: ViewPasswordsActivity
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val viewModel = viewModel<ImpasseViewModel>()
        // These loads sit directly in the composable body, so they run again on every
        // recomposition.
        viewModel.getAllCategories(databaseFile)
        viewModel.getSelectedTheme(databaseFile)
        viewModel.getAllStoredPasswords(databaseFile)
        // When opened for a single category, also load only that category's passwords.
        val viewByCategoryRequested = activity.intent.getBooleanExtra("categoryViewOnly", false)
        if (viewByCategoryRequested) {
            val selectedCategory = activity.intent.getStringExtra("selectedCategory")
            // The !! throws if the intent sets categoryViewOnly without a selectedCategory string.
            viewModel.getAllCategoriedPasswords(databaseFile, selectedCategory!!)
        }
        activity.DisplayViewPasswordScreen(databaseFile, viewModel)
    }
}

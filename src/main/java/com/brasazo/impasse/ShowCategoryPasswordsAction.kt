/*
 * Launches a coroutine that loads the named category's passwords into the view model and then
 * opens that category's password screen.
 */
package com.brasazo.impasse

import androidx.compose.runtime.State
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ShowCategoryPasswordsAction(
    private val coroutineScope: CoroutineScope,
    private val impasseViewModel: ImpasseViewModel,
    private val databaseFile: File,
    private val category: String,
    private val activity: SelectPasswordCategoryActivity,
    private val uiState: State<ImpasseUiState>
) : () -> Unit {

    /**
     * The launched Job is not returned, so callers cannot cancel or await it.
     */
    override fun invoke() {
        coroutineScope.launch {
            // Navigation runs only after this call returns. An exception thrown here is not
            // caught, so navigation is skipped.
            impasseViewModel.getAllCategoriedPasswords(
                databaseFile = databaseFile,
                category = category
            )
            uiState.value.categoriedStoredPasswords
            activity.navigateToViewCategoryPassword(category = category)
        }
    }
}

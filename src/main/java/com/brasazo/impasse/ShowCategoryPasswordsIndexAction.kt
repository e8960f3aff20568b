/*
 * Version of the category action that takes an index: any index launches a coroutine that loads
 * the fixed category's passwords into the view model and then navigates to its password screen.
 */
package com.brasazo.impasse

import androidx.compose.runtime.State
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ShowCategoryPasswordsIndexAction(
    private val coroutineScope: CoroutineScope,
    private val impasseViewModel: ImpasseViewModel,
    private val databaseFile: File,
    private val category: String,
    private val activity: SelectPasswordCategoryActivity,
    private val uiState: State<ImpasseUiState>
) : (Int) -> Unit {

    /**
     * index is never read: every position opens the same category.
     */
    override fun invoke(index: Int) {
        coroutineScope.launch {
            // If this call throws, nothing catches it here, and navigation does not run.
            impasseViewModel.getAllCategoriedPasswords(
                databaseFile = databaseFile,
                category = category
            )
            uiState.value.categoriedStoredPasswords
            activity.navigateToViewCategoryPassword(category = category)
        }
    }
}

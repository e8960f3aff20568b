/*
 * Loads the passwords of one category into the view model and then navigates to that category's
 * password view, all in a coroutine on the given scope. The category name is the first element of
 * the icon pair.
 */
package com.brasazo.impasse

import android.util.Log
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ShowCategoryAction(
    private val coroutineScope: CoroutineScope,
    private val impasseViewModel: ImpasseViewModel,
    private val databaseFile: File,
    private val icon: Pair<String, Int>,
    private val activity: SelectPasswordCategoryActivity
) : () -> Unit {

    override fun invoke() {
        coroutineScope.launch {
            try {
                impasseViewModel.getAllCategoriedPasswords(
                    databaseFile = databaseFile,
                    category = icon.first
                )
                activity.navigateToViewCategoryPassword(category = icon.first)
            } catch (iae: IllegalArgumentException) {
                Log.e(activity.tag, "Unable to navigate due to invalid route given.", iae)
            }
        }
    }
}

/*
 * Deletes a category in a coroutine started on the given scope. It first moves the category's
 * passwords out of it, then removes the category row, and if that succeeds it shows a toast and
 * reopens the category list screen.
 */
package com.brasazo.impasse

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteCategoryAction(
    private val coroutineScope: CoroutineScope,
    private val activity: SelectPasswordCategoryActivity,
    private val databaseFile: File,
    private val category: String,
    private val bundle: Bundle?,
    private val context: Context
) : () -> Unit {

    override fun invoke() {
        coroutineScope.launch {
            // This runs before deleteCategory, so the passwords are moved before the category is
            // removed. The !! throws inside the coroutine if no session master password is set.
            activity.databaseHelper.movePasswordsFromDeletedCategory(
                databaseFile = databaseFile,
                category = category,
                masterKey = activity.sessionManager.sessionMasterPassword!!
            )
            val result = activity.databaseHelper.deleteCategory(
                databaseFile = databaseFile,
                category = category,
                masterKey = activity.sessionManager.sessionMasterPassword!!
            )
            // If the result is zero or less, no toast is shown and no screen is opened.
            if (result > 0) {
                // runOnUiThread posts the toast to the main thread, whatever dispatcher the
                // coroutine scope uses.
                activity.runOnUiThread {
                    Toast.makeText(context, "Category deleted", Toast.LENGTH_SHORT).show()
                }
                // The screen's launch extras, if any, are carried over to the reopened list.
                Intent(activity, SelectPasswordCategoryActivity::class.java).putExtras(
                    bundle ?: Bundle()
                ).also { destinationIntent ->
                    activity.startActivity(destinationIntent)
                }
            }
        }
    }
}

/*
 * Saves edits to one password entry in a coroutine. The entry is found by selectedDescription and
 * selectedUserName, which are fixed when the action is built, and it gets the trimmed current
 * category, description, user name and password states. The session user name and master password
 * are passed along as credentials. Success is judged by the updated-row count, as in the delete
 * action: a toast, long-press haptic feedback and a return to ViewPasswordsActivity, then
 * onDismiss.
 */
package com.brasazo.impasse

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class UpdatePasswordAction(
    private val coroutineScope: CoroutineScope,
    private val dialog: ViewPasswordDialog,
    private val databaseFile: File,
    private val selectedDescription: String,
    private val selectedUserName: String,
    private val sessionManager: SessionManager,
    private val activity: Activity,
    private val haptic: HapticFeedback,
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val category: MutableState<String>,
    private val description: MutableState<String>,
    private val userName: MutableState<String>,
    private val password: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            try {
                // The lookup key uses the untrimmed values captured before editing, so renaming
                // the description or user name still finds the old row. New values are trimmed,
                // including the password: " abc " is saved as "abc". A null session value throws
                // at the !! and is logged by the outer catch.
                val rowsUpdated = dialog.databaseHelper.updatePassword(
                    databaseFile,
                    selectedDescription,
                    selectedUserName,
                    category.value.trim(),
                    description.value.trim(),
                    userName.value.trim(),
                    password.value.trim(),
                    sessionManager.getSessionUserName()!!,
                    sessionManager.getSessionMasterPassword()!!
                )
                // On Success
                if (rowsUpdated > 0) {
                    // The toast goes through runOnUiThread because the coroutine may not run on
                    // the main thread.
                    activity.runOnUiThread {
                        Toast.makeText(
                            context,
                            "Password updated",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    try {
                        haptic.performHapticFeedback(
                            HapticFeedbackType.LongPress
                        )
                        val intent = Intent(
                            context,
                            ViewPasswordsActivity::class.java
                        )
                        context.startActivity(intent)
                    } catch (e: IllegalArgumentException) {
                        // Only IllegalArgumentException from the haptic call or navigation is
                        // handled here, so execution continues to onDismiss.
                        Log.e(
                            dialog.tag,
                            "Unable to navigate to ViewPassword screen.",
                            e
                        )
                    }
                }
                // This runs even when zero rows were updated, so a key that no longer matches
                // closes the dialog with no message.
                onDismiss()
            } catch (e: Exception) {
                // Any other failure, including the session assertions, lands here, and the dialog
                // stays open.
                Log.e(
                    dialog.tag,
                    "Unable to access database to update password",
                    e
                )
            }
        }
    }

}

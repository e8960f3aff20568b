/*
 * Deletes one saved password entry from the database file in a coroutine, matching it by the
 * selected description and the user name field, with the session user name and master password
 * passed as credentials. The class is itself a () -> Unit, so an instance can be handed straight
 * to a click callback. A positive deleted-row count triggers a toast, long-press haptic feedback
 * and a jump to ViewPasswordsActivity, while onDismiss runs whenever the database call returns
 * without throwing.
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

class DeletePasswordAction(
    private val coroutineScope: CoroutineScope,
    private val dialog: ViewPasswordDialog,
    private val databaseFile: File,
    private val sessionManager: SessionManager,
    private val activity: Activity,
    private val haptic: HapticFeedback,
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val selectedText: MutableState<String>,
    private val description: MutableState<String>,
    private val userName: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            try {
                // The selection is copied into the description state first, so the delete key
                // comes from the selected text rather than whatever the description field held.
                description.value = selectedText.value
                // Both session getters are asserted with !!, so a missing session throws
                // NullPointerException; the outer catch logs it and onDismiss is then skipped.
                val rowsDeleted = dialog.databaseHelper.deletePassword(
                    databaseFile,
                    description.value.trim(),
                    userName.value.trim(),
                    sessionManager.getSessionUserName()!!,
                    sessionManager.getSessionMasterPassword()!!
                )

                // On Success
                if (rowsDeleted > 0) {
                    // The toast is posted through runOnUiThread because the coroutine's dispatcher
                    // is decided by the caller's scope.
                    activity.runOnUiThread {
                        Toast.makeText(
                            context,
                            "Password deleted",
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
                        // Only a navigation failure is caught here, so the flow still reaches
                        // onDismiss.
                        Log.e(
                            dialog.tag,
                            "Unable to navigate to ViewPassword screen.",
                            e
                        )
                    }
                }
                // This also runs when zero rows were deleted, so the dialog closes silently if
                // nothing matched.
                onDismiss()
            } catch (e: Exception) {
                Log.e(
                    dialog.tag,
                    "Unable to access database to delete password",
                    e
                )
            }
        }
    }
}

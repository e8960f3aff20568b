/*
 * Supplies the body of a confirmation dialog as a composable function object, so it can be passed
 * wherever a `@Composable () -> Unit` is expected. It shows a message chosen from eventName, then
 * Cancel and Confirm buttons. Both buttons close the dialog through the shared openDialog state.
 * Confirm first deletes all stored passwords in databaseFile, inside the activity's coroutine
 * scope, using the session master password.
 */
package com.brasazo.impasse

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import java.io.File

import kotlinx.coroutines.launch

/**
 * Implementing the function type lets the instance itself be handed to a dialog as content; all
 * state comes from the caller through these properties.
 */
internal class AlertContent(
    private val eventName: MutableState<String>,
    private val secondaryColor: Color?,
    private val openDialog: MutableState<Boolean>,
    private val activity: SettingsActivity,
    private val databaseFile: File,
    private val sessionManager: SessionManager,
    private val haptic: HapticFeedback,
    private val context: Context
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(Modifier.padding(16.dp)) {
            Text("Alert!")
            Spacer(Modifier.height(24.dp))
            // This is an exact string match, so any other value falls through to the
            // delete-passwords text.
            val text = if (eventName.value == "Reset Database") {
                stringResource(R.string.settings_resetdatabase)
            } else {
                stringResource(R.string.settings_deletepasswords)
            }
            Text(text)
            Spacer(Modifier.height(5.dp))
            Row(
                Modifier
                    .fillMaxWidth(),
                Arrangement.End,
                Alignment.CenterVertically
            ) {
                Button(
                    {
                        // The caller watches this shared flag, so setting it to false removes the
                        // dialog.
                        openDialog.value = false
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = secondaryColor!!
                    ),
                    content = { Text("Cancel") }
                )
                Spacer(Modifier.padding(start = 5.dp, end = 5.dp))
                Button(
                    {
                        // The click handler only starts the coroutine and returns at once, while
                        // the deletion runs in the activity's scope.
                        activity.coroutineScope.launch {
                            try {
                                val deletedRows = activity.databaseHelper
                                    .deleteAllPasswords(
                                        databaseFile,
                                        sessionManager.getSessionMasterPassword()!!
                                    )
                                // Feedback and the toast appear only when at least one row was
                                // removed; with zero rows the dialog just closes.
                                if (deletedRows > 0) {
                                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                    Toast.makeText(
                                        context,
                                        "Passwords deleted",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                // This line runs only when the delete call did not throw.
                                openDialog.value = false
                            } catch (e: Exception) {
                                // A failure is only logged: the user sees no message and
                                // openDialog stays true.
                                Log.e(activity.tag, "Unable to access database to delete passwords", e)
                            }
                        }
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = secondaryColor
                    ),
                    content = { Text("Confirm") }
                )
            }
        }
    }
}

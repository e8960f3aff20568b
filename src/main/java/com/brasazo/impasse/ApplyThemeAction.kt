/*
 * Builds a click handler that, when run, launches a coroutine on the activity's scope. The
 * coroutine reports the theme, saves it through the database helper, reopens
 * ThemeSelectionActivity and shows a toast naming the theme.
 */
package com.brasazo.impasse

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import java.io.File
import kotlinx.coroutines.launch

internal fun ApplyThemeAction(
    activity: ThemeSelectionActivity, onOptionSelected: (String) -> Unit, theme: String,
    databaseFile: File, currentThemeFromDatabase: String, applicationContext: Context
): () -> Unit = {
    activity.coroutineScope.launch {
        onOptionSelected(theme)
        // This step needs a session master password. If it is null, the !! throws after the
        // callback has run but before any intent is sent.
        activity.databaseHelper.updateThemeSelection(
            databaseFile,
            currentThemeFromDatabase,
            theme,
            activity.sessionManager.getSessionMasterPassword()!!
        )
        try {
            // Launch the new activity
            val intent = Intent(activity, ThemeSelectionActivity::class.java)
            activity.startActivity(intent)
            Toast.makeText(applicationContext, "$theme Theme", Toast.LENGTH_SHORT).show()
        } catch (e: ActivityNotFoundException) {
            // Only this exception is caught. It is logged, and the toast is skipped because it
            // comes after startActivity.
            Log.e(activity.tag, "Activity not found.", e)
        }
    }
}

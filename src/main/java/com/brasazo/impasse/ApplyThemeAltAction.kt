/*
 * Returns a handler that runs the same steps as ApplyThemeAction, but for themeAlt. On each run it
 * launches a coroutine that reports themeAlt, saves it with the session master password and then
 * reopens ThemeSelectionActivity.
 */
package com.brasazo.impasse

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import java.io.File
import kotlinx.coroutines.launch

 internal fun ApplyThemeAltAction(activity: ThemeSelectionActivity,
    onOptionSelected: (String) -> Unit, themeAlt: String,
    databaseFile: File, currentThemeFromDatabase: String,
    applicationContext: Context
): () -> Unit {
    return {
        activity.coroutineScope.launch {
            // The callback runs first, so the choice is reported even if the save or the restart
            // fails.
            onOptionSelected(themeAlt)
            activity.databaseHelper.updateThemeSelection(
                databaseFile,
                currentThemeFromDatabase,
                themeAlt,
                activity.sessionManager.getSessionMasterPassword()!!
            )
            try {
                // Launch the new activity
                val intent = Intent(activity, ThemeSelectionActivity::class.java)
                // The toast follows startActivity, so when no activity is found only a log entry
                // is written.
                activity.startActivity(intent)
                Toast.makeText(applicationContext, "$themeAlt Theme", Toast.LENGTH_SHORT).show()
            } catch (e: ActivityNotFoundException) {
                Log.e(activity.tag, "Activity not found.", e)
            }
        }
    }
}

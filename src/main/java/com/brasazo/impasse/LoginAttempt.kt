/*
 * Checks the trimmed master password against the database file. On success it sets the session's
 * password and user name, clears both fields, gives haptic feedback, shows a toast and opens
 * AddPasswordsActivity. On failure it marks the field as an error, clears the password and resets
 * loginAttempt.
 */
package com.brasazo.impasse

import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.fragment.app.FragmentActivity
import java.io.File

internal suspend fun LoginActivity.attemptLogin(
    databaseFile: File,
    haptic: HapticFeedback,
    loginAttempt: MutableState<Boolean>,
    masterPassword: MutableState<String>,
    userName: MutableState<String>,
    context: FragmentActivity,
    textFieldInputIsError: MutableState<Boolean>
) {
    loginAttempt.value = true
    // An empty password skips the database call and counts as a failed login.
    val masterPasswordHasContent = masterPassword.value != ""
    val loginSuccess = if (masterPasswordHasContent) {
        try {
            databaseHelper.masterPasswordLogin(
                databaseFile,
                masterPassword.value.trim()
            )
        } catch (e: Exception) {
            // Any exception from the check is logged and counts as a failed login instead of being
            // thrown.
            Log.e(
                tag,
                "Unable to access database to validate user profile.",
                e
            )
            false
        }
    } else {
        false
    }
    if (loginSuccess) {
        sessionManager.setMasterPasswordForSession(
            masterPassword.value.trim()
        )
        // A profile's user name is its master password, as sign-up stores it; it stands in when no
        // name was autofilled, so the rows this session writes are the ones it reads back.
        sessionManager.setUserNameForSession(
            userName.value.trim().ifEmpty { masterPassword.value.trim() }
        )
        userName.value = ""
        masterPassword.value = ""
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        // The toast is posted with runOnUiThread so it shows on the UI thread, whichever thread
        // this suspend function runs on.
        runOnUiThread {
            Toast.makeText(
                context,
                "Logged in successfully",
                Toast.LENGTH_SHORT
            ).show()
        }
        try {
            val intent = Intent(this, AddPasswordsActivity::class.java)
            startActivity(intent)
        } catch (e: java.lang.IllegalArgumentException) {
            Log.e(tag, "Unable to navigate to AddPassword screen.", e)
        }
    } else {
        textFieldInputIsError.value = true
        masterPassword.value = ""
        // loginAttempt stays true after success and is reset only here, on failure.
        loginAttempt.value = false
    }
}

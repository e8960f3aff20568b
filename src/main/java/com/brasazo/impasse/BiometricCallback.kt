/*
 * Handles the outcome of a BiometricPrompt on the login screen. Errors and rejected attempts only
 * show a toast. On success, it picks a stored user from allUsers and checks that user's master
 * password against databaseFile. If the check passes, it saves the name and password in the
 * activity's session manager and opens AddPasswordsActivity. The success work runs in a coroutine
 * on loginActivity.coroutineScope, and its toasts are posted with runOnUiThread.
 */
package com.brasazo.impasse

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.biometric.BiometricPrompt
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import java.io.File
import kotlinx.coroutines.launch

class BiometricCallback(
    private val context: Context,
    private val loginActivity: LoginActivity,
    private val allUsers: ArrayList<List<String>>,
    private val databaseFile: File,
    private val haptic: HapticFeedback
) : BiometricPrompt.AuthenticationCallback() {

    /**
     * Called when the prompt ends with an error, such as a cancellation; the platform's error text
     * is shown as given.
     */
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        super.onAuthenticationError(errorCode, errString)
        Toast.makeText(context, "Authentication error: $errString", Toast.LENGTH_SHORT)
            .show()
    }

    // Set the session credentials to the biometric enabled credentials. Navigate to AddPasswordsActivity.kt
    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        super.onAuthenticationSucceeded(result)
        loginActivity.coroutineScope.launch {
            var userName: String? = null
            var masterPassword: String? = null
            var masterPasswordIsValid = false
            try {
                // Users are scanned only when there are at least two entries. Each entry holds the
                // name at index 0 and the password at index 1. The loop keeps overwriting, so the
                // last non-test entry wins: for [testuser, A, B], B is chosen.
                if (allUsers.size > 1) {
                    for (user in allUsers) {
                        if (user[0] != "testuser") { // exclude test user
                            userName = user[0]
                            masterPassword = user[1]
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(
                    loginActivity.tag,
                    "Unable to access database to validate user profile.",
                    e
                )
            }
            // If no user was chosen, validation is skipped, the flag stays false and the failure
            // toast is shown.
            if (masterPassword != null) {
                try {
                    // The trimmed password is what gets checked against the database file.
                    masterPasswordIsValid = loginActivity.databaseHelper.masterPasswordLogin(
                        databaseFile,
                        masterPassword.trim()
                    )
                } catch (e: Exception) {
                    Log.e(
                        loginActivity.tag,
                        "Unable to access database to validate user profile. Check if valid user exists",
                        e
                    )
                }
            }
            // Store found values in the current activity session.
            if (masterPasswordIsValid &&
                userName?.trim() != "testuser"
            ) {
                // Setting session details for the current activity.
                loginActivity.sessionManager.setUserNameForSession(userName!!)
                // Both non-null assertions hold here: the flag can only be true if masterPassword
                // was found, and userName was set in the same loop step.
                loginActivity.sessionManager.setMasterPasswordForSession(masterPassword!!)

                // The toast is posted to the UI thread, since the coroutine's dispatcher is set by
                // LoginActivity.
                loginActivity.runOnUiThread {
                    Toast.makeText(
                        context,
                        context.getString(R.string.authentication_succeeded),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // Navigation runs only after the session credentials are stored, so the next
                // screen can read them.
                try {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    // This intent navigates to the AddPasswordsActivity only when authentication has succeeded.
                    val intent = Intent(loginActivity, AddPasswordsActivity::class.java)
                    loginActivity.startActivity(intent)
                } catch (e: IllegalArgumentException) {
                    Log.e(
                        loginActivity.tag,
                        "Unable to navigate to AddPassword screen.",
                        e
                    )
                }
            } else {
                loginActivity.runOnUiThread{
                    Toast.makeText(
                        context,
                        context.getString(R.string.authentication_failed),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * Called for a biometric attempt that was not recognised; the prompt itself stays open for
     * another try.
     */
    override fun onAuthenticationFailed() {
        super.onAuthenticationFailed()
        Toast.makeText(
            context, context.getString(R.string.authentication_failed),
            Toast.LENGTH_LONG
        ).show()
    }
}

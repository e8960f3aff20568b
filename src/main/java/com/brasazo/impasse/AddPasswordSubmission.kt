/*
 * Extends AddPasswordsActivity with the submit step of the add-password form, working only through
 * MutableState holders shared with the UI. It checks for a duplicate description and blank fields
 * through flag states, and inserts through databaseHelper with the session credentials only when
 * every flag is false. A negative insert result sets the submission error flag, while success
 * shows a toast.
 */
package com.brasazo.impasse

import android.content.Context
import android.content.res.Resources
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import java.io.File
import java.sql.SQLException

/**
 * Validates the entered fields, stores the new password when the description is not
 * already used and no error is flagged, and clears the input fields afterwards.
 */
internal suspend fun AddPasswordsActivity.submitNewPassword(allPasswords: List<Password>,
                                                            databaseFile: File,
                                                            selectedText: MutableState<String>,
                                                            category: MutableState<String>,
                                                            description: MutableState<String>,
                                                            isExistingPassword: MutableState<Boolean>,
                                                            password: MutableState<String>,
                                                            textFieldInputIsError: MutableState<Boolean>,
                                                            errorOnSubmission: MutableState<Boolean>,
                                                            userName: MutableState<String>,
                                                            context: Context) {
    category.value = selectedText.value
    try {
        var index = -1
        if (allPasswords.isNotEmpty()) {
            val descriptions = ArrayList<String>()
            for (pass in allPasswords) {
                // The string template turns a null description into the text "null", so the list
                // never holds null.
                descriptions.add("${pass.description}")
            }
            // binarySearch gives a non-negative index only for a match and assumes ascending
            // order; searching "Mail" in ["Bank", "Mail"] returns 1.
            index = descriptions.binarySearch(description.value)
        }
        // This function only ever sets these flags to true, so a true value left from an earlier
        // call still blocks the insert.
        if (index >= 0) isExistingPassword.value = true
        if (password.value == "" || selectedText.value == "" || description.value == "")
            textFieldInputIsError.value = true
        if (!isExistingPassword.value && !textFieldInputIsError.value && !errorOnSubmission.value) {
            // The !! on the session values throws if either one is null, and neither catch clause
            // handles that exception.
            val result = databaseHelper.addNewPassword(
                    databaseFile,
                    category.value,
                    description.value,
                    userName.value,
                    password.value,
                    sessionManager.sessionMasterPassword!!,
                    sessionManager.sessionUserName!!)
            errorOnSubmission.value = result < 0
            // runOnUiThread posts the toast to the main thread, whatever thread this coroutine
            // runs on.
            if (!errorOnSubmission.value) runOnUiThread {
                Toast.makeText(context, "Password added", Toast.LENGTH_SHORT).show()
            }
        }
    } catch (e: SQLException) {
        Log.e(tag, "Unable to access the database to add new password.", e)
    } catch (e: Resources.NotFoundException) {
        Log.e(tag, "Unable to locate resource for displaying toast.", e)
    }
    // Reached after success, after rejection or after a caught exception; category keeps the value
    // copied from selectedText.
    selectedText.value = ""
    description.value = ""
    userName.value = ""
    password.value = ""
}

/*
 * Tries to store a first profile, then reports the outcome through Compose state flags or by
 * opening the login screen, and clears both password fields once the when block finishes. The
 * insert runs only when the user list holds one row whose first field is "testuser", the password
 * validates and both entries match. The when block checks causes in order, so only the first
 * failing check sets its flag; success needs a positive insert result.
 */
package com.brasazo.impasse

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import java.io.File

internal suspend fun createProfile(
    allUsers: ArrayList<List<String>>,
    activity: NewProfileActivity,
    databaseFile: File,
    haptic: HapticFeedback,
    masterPassword: MutableState<String>,
    confirmingPassword: MutableState<String>,
    textFieldInputIsError: MutableState<Boolean>,
    matchingPassword: MutableState<Boolean>,
    hasExistingProfile: MutableState<Boolean>,
    context: Context
) {
    var profileCreationSuccessful: Long? = null
    try {
        // A single row with no fields makes allUsers[0][0] throw; the catch below logs it and the
        // result stays null, so no success is reported.
        if (allUsers.size == 1 && allUsers[0][0] == "testuser") {
            if (PasswordUtility().validate(masterPassword.value)) {
                if (masterPassword.value == confirmingPassword.value) {
                    profileCreationSuccessful =
                        activity.databaseHelper.addNewUser(
                            databaseFile,
                            masterPassword.value.trim(),
                            masterPassword.value.trim()
                        )
                }
            }
        }
    } catch (exception: Exception) {
        Log.e(activity.tag, "Unable to access database to add new user.", exception)
    }
    when {
        !PasswordUtility().validate(masterPassword.value) -> {
            textFieldInputIsError.value = true
        }

        masterPassword.value != confirmingPassword.value -> {
            matchingPassword.value = false
        }

        // Reached only with a valid, matching password; with two or more users an existing profile
        // is flagged instead of success.
        allUsers.size > 1 -> {
            hasExistingProfile.value = true
        }

        // A result above zero from addNewUser counts as a created profile; no insert counts as none.
        (profileCreationSuccessful ?: 0) > 0 && masterPassword.value != "" -> {
            try {
                // The toast is posted to the UI thread because this suspend function may be called
                // off it.
                activity.runOnUiThread {
                    Toast.makeText(context, "Profile created", Toast.LENGTH_SHORT).show()
                }
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                activity.startActivity(Intent(activity, LoginActivity::class.java))
            } catch (exception: Resources.NotFoundException) {
                Log.e(activity.tag, "Unable to locate resource for displaying toast.", exception)
            } catch (exception: IllegalArgumentException) {
                Log.e(activity.tag, "Unable to navigate due to invalid route given.", exception)
            }
        }
    }
    masterPassword.value = ""
    confirmingPassword.value = ""
}

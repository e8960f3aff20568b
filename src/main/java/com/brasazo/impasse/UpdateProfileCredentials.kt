/*
 * Saves a new master password for the signed-in profile. It finds the row whose column 1 equals
 * the session master password and is not testuser. For that row it updates the user profile and
 * the category and theme rows from the old value to the new one, then points the session's name
 * and password at the new value. A positive update count shows a toast; otherwise the field is
 * flagged and reset.
 */
package com.brasazo.impasse

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import java.io.File

internal suspend fun updateProfileCredentials(allUsers: ArrayList<List<String>>, viewProfileActivity: ViewProfileActivity, masterPasswordBeforeChanges: String,
                                             dbFile: File, masterPassword: MutableState<String>, context: Context,
                                             textFieldInputIsError: MutableState<Boolean>){
    // Stays -1 when no row matches or an exception is caught, which sends control to the error
    // branch below.
    var valueOfRecordUpdated = -1
    try{
        if(allUsers.size <= 1){
            viewProfileActivity.runOnUiThread {
                Toast.makeText(context, "Profile not updated. Cannot update testuser", Toast.LENGTH_LONG).show()
            }
        }else{
            for(user in allUsers){
                if(user[1] == viewProfileActivity.sessionManager.sessionMasterPassword && user[1] != "testuser"){
                    // Passes the old value as both old name and old password and the new value as
                    // both new ones, so user name and master password stay equal.
                    valueOfRecordUpdated =
                        viewProfileActivity.databaseHelper.updateUserProfile(dbFile, masterPasswordBeforeChanges, masterPasswordBeforeChanges,
                            masterPassword.value, masterPassword.value)
                    // Its result is not checked; only the profile update count decides success.
                    viewProfileActivity.databaseHelper.updateCategoryAndThemeUser(dbFile, masterPasswordBeforeChanges, masterPassword.value)
                    viewProfileActivity.sessionManager.setMasterPasswordForSession(masterPassword.value)
                    viewProfileActivity.sessionManager.setUserNameForSession(masterPassword.value)
                }
            }
        }
    }
    catch (e: Exception){
        Log.e(viewProfileActivity.tag, "Unable to access database to update profile.", e )
    }
    // Outside the try, so a logged exception still reaches the reset below.
    if(valueOfRecordUpdated > 0){
        viewProfileActivity.runOnUiThread {
            Toast.makeText(context, "Updated credentials", Toast.LENGTH_SHORT).show()
        }
    }else{
        textFieldInputIsError.value = true
        // Writing the MutableState puts the old password back into the text field the caller
        // observes.
        masterPassword.value = masterPasswordBeforeChanges
    }
}

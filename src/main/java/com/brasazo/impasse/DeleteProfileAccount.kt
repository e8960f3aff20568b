/*
 * Deletes the signed-in profile's row from the database file, then opens the login screen and
 * clears the session. It refuses when the list holds one row or fewer, or when the session master
 * password is testuser. Toasts go through runOnUiThread so they appear on the UI thread, whichever
 * thread runs this suspend function.
 */
package com.brasazo.impasse

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import java.io.File

internal suspend fun deleteProfileAccount(allUsers: ArrayList<List<String>>, viewProfileActivity: ViewProfileActivity,
                                         dbFile : File, context: Context){
    // Stays -1 unless deleteUser runs, so any refused or failed path skips navigation and session
    // clearing.
    var valueOfRecordDeleted = -1
    try {
        var key : String? = null
        // A list of one row or none is taken to hold only testuser.
        if(allUsers.size <= 1){
            viewProfileActivity.runOnUiThread {
                Toast.makeText(context, "Profile not deleted. Cannot delete testuser", Toast.LENGTH_LONG).show()
            }
        }else{
            for(user in allUsers){
                // Every matching row sets key to the same value, the session master password.
                if(user[1] == viewProfileActivity.sessionManager.sessionMasterPassword && user[1] != "testuser"){
                    key = user[1]
                }
            }
            if(viewProfileActivity.sessionManager.sessionMasterPassword == "testuser"){
                viewProfileActivity.runOnUiThread {
                    Toast.makeText(context, "Profile not deleted. Cannot delete testuser", Toast.LENGTH_LONG).show()
                }
            }else{
                // If no row matched, key!! throws, the outer catch logs it, and the value stays
                // -1.
                valueOfRecordDeleted = viewProfileActivity.databaseHelper.deleteUser(dbFile, key!!)
            }
        }
        if(valueOfRecordDeleted > 0){
            try {
                val intent = Intent(viewProfileActivity, LoginActivity::class.java)
                viewProfileActivity.startActivity(intent)
            }catch (e: IllegalArgumentException){
                Log.e(viewProfileActivity.tag, "Unable to navigate to AddPassword screen.", e)
            }
            // Runs even when navigation threw, so the session is always cleared after a successful
            // delete.
            viewProfileActivity.sessionManager.sessionUserName = null
            viewProfileActivity.sessionManager.sessionMasterPassword = null
            viewProfileActivity.runOnUiThread {
                Toast.makeText(context, "Profile Deleted", Toast.LENGTH_SHORT).show()
            }

        }
    }catch (e: Exception){
        Log.e(viewProfileActivity.tag, "Unable to access database to validate user profile.", e )
    }
}

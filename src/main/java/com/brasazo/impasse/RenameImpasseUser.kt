package com.brasazo.impasse

import androidx.core.content.contentValuesOf
import java.io.File
import net.zetetic.database.sqlcipher.SQLiteDatabase

class RenameImpasseUser(private val databaseFile: File, private val databaseHelper: DatabaseHelper, private val newUserName: String) {

    suspend fun execute(): Int {
        val database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null)
        val impasseUsernames = databaseHelper.getImpasseUsers(databaseFile)
        // Renames the last stored user that is not the built-in test user and holds this master
        // password, so a session of another account leaves the profile as it is
        var impasseUserName: String? = null
        for (user in impasseUsernames){
            if(user[0] != "testuser" && user[1] == newUserName){
                impasseUserName = user[0]
            }
        }
        database.beginTransaction()
        try {
            val updateUser = database.update("ImpasseUser", contentValuesOf("userName" to newUserName), "userName = ?", arrayOf(impasseUserName))
            database.setTransactionSuccessful()
            return updateUser
        } finally {
            database.endTransaction()
            database.close()
        }
    }
}

package com.brasazo.impasse

import java.io.File
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Delete an instance of a password stored in the ImpassePassword Table
 */
fun deletePassword(
     databaseFile: File,
     description: String,
     passUserName: String,
     sessionUserName: String,
     sessionMasterPassword: String): Int {

    // Open the database
    val database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null)

    // Delete the password instance associated with the user name and current master password
    val rowsAffected = try {
        database.delete("ImpassePassword",
            "description = ? AND passUserName = ? AND userName = ? AND masterPassword = ?",
            arrayOf(description, passUserName, sessionUserName, sessionMasterPassword))
    } finally {
        // Close the database, whether or not the delete went through
        database.close()
    }

    // Return the number of rows effected by the database edit
    return rowsAffected
}

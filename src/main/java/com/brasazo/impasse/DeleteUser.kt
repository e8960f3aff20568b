package com.brasazo.impasse

import java.io.File
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Delete the user account associated with a master password
 */
fun deleteUser(databaseFile: File, masterPassword: String): Int {
    // Open the database
    val database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null)

    // Delete user associated with a master password
    val rowsAffected = try {
        database.delete("ImpasseUser", "masterPassword = ?", arrayOf(masterPassword))
    } finally {
        // Close the database, whether or not the delete went through
        database.close()
    }

    // Return the number of rows effected by the database edit
    return rowsAffected
}

package com.brasazo.impasse

import java.io.File
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Delete all instances of passwords stored with a master password
 */
fun deleteAllPasswords(databaseFile: File, masterPassword: String): Int {
    // Open the database
    val database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null)

    // Delete all instances of passwords associated with a master password
    val rowsAffected = database.delete("ImpassePassword", "masterPassword = ?", arrayOf(masterPassword))

    // Close the database
    database.close()

    // Return the number of rows effected by the database edit
    return rowsAffected
}

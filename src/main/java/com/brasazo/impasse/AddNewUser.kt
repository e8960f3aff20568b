package com.brasazo.impasse

import androidx.core.content.contentValuesOf
import java.io.File
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Add a new user record to the ImpasseUser Table
 */
fun addNewUser(databaseFile: File, masterPassword: String, userName: String) : Long {
    // Open the database
    val database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null)

    // Map the data for the new user
    val dataMap = contentValuesOf(
        "masterPassword" to masterPassword,
        "userName" to userName
    )

    // Add new user to the ImpasseUser Table
    val rowId = database.insert("ImpasseUser", null, dataMap)

    // Close the database
    database.close()

    // Return the row id of the database edit
    return rowId
}

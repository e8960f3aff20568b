package com.brasazo.impasse

import androidx.core.content.contentValuesOf
import java.io.File
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Add a new password record to the ImpassePassword Table
 */
fun addNewPassword(
    databaseFile: File,
    category: String,
    description: String,
    passUserName: String,
    password: String,
    masterPassword: String,
    userName: String
) : Long {
    // Open the database
    val database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null)

    // Map the data for the new password
    val dataMap = contentValuesOf(
        "category" to category,
        "description" to description,
        "passUserName" to passUserName,
        "password" to password,
        "masterPassword" to masterPassword,
        "userName" to userName
    )

    // Add new password to the ImpassePassword Table
    val rowId = database.insert("ImpassePassword", null, dataMap)

    // Close the database
    database.close()

    // Return the row id of the database edit
    return rowId
}

package com.brasazo.impasse

import android.database.Cursor
import java.io.File
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Extract password data into an array list from the ImpassePassword Table.
 */
fun extractPasswordData(databaseFile: File, masterPassword: String) : ArrayList<List<String>> {
    // Open the database
    val database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null)
    // Create a cursor to access the data from the given column
    val cursor: Cursor = database.query(
        "ImpassePassword",
        arrayOf("category", "description", "passUserName", "password"),
        "masterPassword = ?",
        arrayOf(masterPassword),
        null,
        null,
        "description ASC"
    )
    // Create an array list to extract the passwords into
    val arrayList = arrayListOf<List<String>>()
    // If the database isn't empty
    if (cursor.moveToFirst()) {
        do {
            val record = listOf<String>(
                cursor.getString(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3)
            )
            // Store the row into the arrayList
            arrayList.add(record)
            // Move the cursor to the next row of the database
        } while (cursor.moveToNext())
    }
    // Close database
    cursor.close()
    database.close()
    // Return the arrayList
    return arrayList
}

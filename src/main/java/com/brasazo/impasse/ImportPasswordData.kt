package com.brasazo.impasse

import android.util.Log
import java.io.File
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Insert new data from the user's CSV file into the ImpassePassword Table.
 */
fun importPasswordData(
    databaseFile: File,
    recordsList: ArrayList<List<String>>,
    helper: DatabaseHelper,
    masterPassword: String,
    userName: String
): Boolean {
    // Open the database
    val database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null)
    return try {
        // Start a SQL transaction
        database.beginTransaction()
        // Iterate through the recordsList
        for (record in recordsList) {
            // Insert the category to the Category table
            val categorySQL =
                "INSERT INTO Category (category, userName) " +
                        "SELECT ?, ? " +
                        "WHERE NOT EXISTS (SELECT * FROM Category WHERE category = ? " +
                        "AND userName = ?)"
            database.execSQL(categorySQL, arrayOf(record[0], userName, record[0], userName))
            // Insert the password data to the ImpassePassword table
            val passwordsSQL =
                "INSERT INTO ImpassePassword (category, description, passUserName, password, userName, masterPassword) " +
                        "SELECT ?, ?, ?, ?, ?," +
                        "? " +
                        "WHERE NOT EXISTS (SELECT * FROM ImpassePassword WHERE category = ? " +
                        "AND description = ? " +
                        "AND passUserName = ? " +
                        "AND userName = ?)"
            database.execSQL(
                passwordsSQL,
                arrayOf(record[0], record[1], record[2], record[3], userName, masterPassword, record[0], record[1], record[2], userName)
            )
        }
        // Mark the transaction as successful
        database.setTransactionSuccessful()
        // End the transaction
        database.endTransaction()
        // Close the database
        database.close()
        // Return true if there is no error with inserting new data
        true
    } catch (exception: Exception) {
        // A malformed record rolls the whole import back and releases the database.
        database.endTransaction()
        database.close()
        // Log the error and return false if inserting new data fails
        Log.w(helper.tag, "Unable to access database to insert passwords", exception)
        false
    }
}

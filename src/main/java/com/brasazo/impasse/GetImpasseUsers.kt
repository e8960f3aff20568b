package com.brasazo.impasse

import android.database.Cursor
import java.io.File
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Get a list of Impasse users from the ImpasseUser Table
 */
fun getImpasseUsers(databaseFile: File) : ArrayList<List<String>> {
    // Open database and get access to a cursor to the data
    val database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null)
    val cursor: Cursor = database.query("ImpasseUser", arrayOf("userName", "masterPassword"), null, null, null, null, null, null)
    // Create an object to compile our list of users
    val users = arrayListOf<List<String>>()
    if(cursor.moveToFirst()) {
        do{
            val row = ArrayList<String>()
            row.add(cursor.getString(0))
            row.add(cursor.getString(1))
            users.add(row)
        } while(cursor.moveToNext())
    }
    // Close database
    cursor.close()
    database.close()
    // Return list of users
    return users
}

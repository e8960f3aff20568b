package com.brasazo.impasse

import java.io.File
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Delete all instances of a category associated with a user
 */
fun deleteCategory(databaseFile: File, category: String, userName: String) : Int {
    // Open the database
    val database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null)

    // Delete category from the Category Table associated with a user name
    val rowsAffected = try {
        database.delete("Category", "category = ? AND userName = ?", arrayOf(category, userName))
    } finally {
        // Close the database, whether or not the delete went through
        database.close()
    }

    // Return the number of rows effected by the database edit
    return rowsAffected

}

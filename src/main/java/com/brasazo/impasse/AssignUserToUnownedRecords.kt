/*
 * Gives every Category and Themes row whose userName is null to the given user. It opens the
 * database file and runs both updates in one transaction so they commit together.
 */
package com.brasazo.impasse

import androidx.core.content.contentValuesOf
import java.io.File
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Assigns the current user to categories and themes that were previously
 * stored without an owner.
 */
internal class AssignUserToUnownedRecords(
    private val databaseFile: File,
    private val userName: String
) {
    fun execute() {
        val database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null)
        database.beginTransaction()
        // IS NULL is needed here because userName = NULL never matches in SQL. Rows that already
        // have an owner stay as they are.
        database.update(
            "Category",
            contentValuesOf("userName" to userName),
            "userName IS NULL",
            null
        )
        database.update(
            "Themes",
            contentValuesOf("userName" to userName),
            "userName IS NULL",
            null
        )
        database.setTransactionSuccessful()
        database.endTransaction()
        database.close()
    }
}

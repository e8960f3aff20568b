/*
 * Overwrites the category, description, account name and password of saved password entries and
 * returns how many rows changed. A row is found by the session's userName and masterPassword plus
 * the old passUserName and description. If the caller passes stale old values, the result is 0 and
 * nothing is written.
 */
package com.brasazo.impasse

import androidx.core.content.contentValuesOf
import java.io.File
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Replaces the details for a saved password row.
 */
internal class UpdatePassword(
    private val databaseFile: File,
    private val newCategory: String,
    private val newDescription: String,
    private val newUserName: String,
    private val newPassword: String,
    private val sessionUserName: String,
    private val sessionPassword: String,
    private val oldPassUserName: String,
    private val oldDescription: String
) {
    fun execute(): Int {
        val database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null)
        // This runs as a single statement with no transaction; if two rows share all four old
        // values, both are rewritten.
        val updateRows = database.update(
            "ImpassePassword",
            contentValuesOf(
                "category" to newCategory,
                "description" to newDescription,
                "passUserName" to newUserName,
                "password" to newPassword
            ),
            "userName = ? AND masterPassword = ? AND passUserName = ? AND description = ?",
            arrayOf(sessionUserName, sessionPassword, oldPassUserName, oldDescription)
        )
        database.close()
        return updateRows
    }
}

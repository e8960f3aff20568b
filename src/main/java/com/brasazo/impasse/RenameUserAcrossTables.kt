/*
 * Moves the rows owned by oldUserName in ImpassePassword, Category and Themes over to newUserName,
 * with each update matching on the old name. All three updates run inside one transaction on a
 * freshly opened database, which is closed when execute finishes.
 */
package com.brasazo.impasse

import androidx.core.content.contentValuesOf
import java.io.File
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Updates the user identity across the tables that store user-scoped app data.
 */
internal class RenameUserAcrossTables(
    private val databaseFile: File,
    private val newUserName: String,
    private val oldUserName: String
) {
    fun execute() {
        val database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null)
        database.beginTransaction()
        database.update(
            "ImpassePassword",
            contentValuesOf(
                "userName" to newUserName,
                "masterPassword" to newUserName
            ),
            "userName = ?",
            arrayOf(oldUserName)
        )
        database.update(
            "Category",
            contentValuesOf("userName" to newUserName),
            "userName = ?",
            arrayOf(oldUserName)
        )
        database.update(
            "Themes",
            contentValuesOf("userName" to newUserName),
            "userName = ?",
            arrayOf(oldUserName)
        )
        // Marking the transaction successful before endTransaction is what makes it commit;
        // without this call, all three updates would roll back.
        database.setTransactionSuccessful()
        database.endTransaction()
        database.close()
    }
}

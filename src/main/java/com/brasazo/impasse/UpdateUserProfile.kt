/*
 * Replaces userName and masterPassword on ImpasseUser rows that match both the old name and the
 * old master password, and returns the number of rows changed.
 */
package com.brasazo.impasse

import androidx.core.content.contentValuesOf
import java.io.File
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Updates the saved user account credentials and returns the affected row count.
 */
internal class UpdateUserProfile(
    private val databaseFile: File,
    private val newUserName: String,
    private val newMasterPassword: String,
    private val oldUserName: String,
    private val oldMasterPassword: String
) {
    fun execute(): Int {
        val database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null)
        // A wrong old password or name matches no row, so the result is 0 and the account is left
        // as it was.
        val updateRows = database.update(
            "ImpasseUser",
            contentValuesOf(
                "userName" to newUserName,
                "masterPassword" to newMasterPassword
            ),
            "userName = ? AND masterPassword = ?",
            arrayOf(oldUserName, oldMasterPassword)
        )
        database.close()
        return updateRows
    }
}

/*
 * Switches a user's selected theme by clearing the flag on the current theme and then setting it
 * on the chosen one, all inside one transaction. The flags are stored as the strings "true" and
 * "false".
 */
package com.brasazo.impasse

import androidx.core.content.contentValuesOf
import java.io.File
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Clears the current selected theme and marks the chosen theme as selected.
 */
internal class UpdateThemeSelection(
    private val databaseFile: File,
    private val userName: String,
    private val currentTheme: String,
    private val selectedTheme: String
) {
    fun execute(): Int {
        val database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null)
        database.beginTransaction()
        // The current theme is only cleared if this user owns it and it is marked "true"; matching
        // no row is not an error.
        database.update(
            "Themes",
            contentValuesOf(
                "selectedTheme" to "false",
                "userName" to userName
            ),
            "themeName = ? AND userName = ? AND selectedTheme = ?",
            arrayOf(currentTheme, userName, "true")
        )
        // This update matches on themeName alone, and its count is what execute returns, for
        // example 1 when one theme row has that name.
        val updateRows = database.update(
            "Themes",
            contentValuesOf(
                "selectedTheme" to "true",
                "userName" to userName
            ),
            "themeName = ?",
            arrayOf(selectedTheme)
        )
        database.setTransactionSuccessful()
        database.endTransaction()
        database.close()
        return updateRows
    }
}

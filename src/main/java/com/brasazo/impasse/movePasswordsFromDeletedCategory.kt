/*
 * Moves one user's passwords from the given category to Misc and returns how many ImpassePassword
 * rows changed. A result of zero means that user had no passwords in that category.
 */
package com.brasazo.impasse

import android.content.ContentValues

import androidx.core.content.contentValuesOf

import java.io.File

import net.zetetic.database.sqlcipher.SQLiteDatabase

fun movePasswordsFromDeletedCategory(
    databaseFile: File,
    category: String,
    userName: String): Int {
    // The function opens its own handle and closes it before returning the count.
    val db = SQLiteDatabase.openOrCreateDatabase(databaseFile, null)
    val type = "Misc"
    val updateValues: ContentValues = contentValuesOf("category" to type)
    val update = db.update(
        "ImpassePassword", updateValues,
        "category = ? AND userName = ?", arrayOf(category, userName)
    )
    db.close()
    return update
}

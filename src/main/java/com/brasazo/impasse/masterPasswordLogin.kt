/*
 * Reports whether any ImpasseUser row stores exactly the given master password, using a bound
 * parameter and ignoring the user name. moveToFirst is true only when at least one row matched.
 */
package com.brasazo.impasse

import java.io.File

import net.zetetic.database.sqlcipher.SQLiteDatabase

fun masterPasswordLogin(
    databaseFile: File,
    masterPassword: String): Boolean {
    val db: SQLiteDatabase =
        SQLiteDatabase.openOrCreateDatabase(databaseFile, null)
    val cursor = db.query(
        "ImpasseUser", arrayOf("masterPassword"),
        "masterPassword = ?",
        arrayOf(masterPassword),
        null,
        null,
        null,
        null
    )
    val passwordFound: Boolean = cursor.moveToFirst()
    cursor.close()
    db.close()
    return passwordFound
}

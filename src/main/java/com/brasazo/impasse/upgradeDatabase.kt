/*
 * Drops each of the four tables and calls helper.onCreate with the same file after each drop. All
 * of this runs inside one transaction on a handle opened here.
 */
package com.brasazo.impasse

import java.io.File

import net.zetetic.database.sqlcipher.SQLiteDatabase

suspend fun upgradeDatabase(databaseFile: File, helper: DatabaseHelper) {
    val db = SQLiteDatabase.openOrCreateDatabase(databaseFile, null)
    val removeImpasseUser = "DROP TABLE IF EXISTS ImpasseUser"
    val removeImpassePassword = "DROP TABLE IF EXISTS ImpassePassword"
    val removeCategory = "DROP TABLE IF EXISTS Category"
    val removeThemes = "DROP TABLE IF EXISTS Themes"
    // Every existing row in all four tables is discarded, and nothing is copied out before the
    // drops.
    db.beginTransaction()
    db.execSQL(removeImpasseUser)
    helper.onCreate(databaseFile)
    db.execSQL(removeImpassePassword)
    helper.onCreate(databaseFile)
    db.execSQL(removeCategory)
    helper.onCreate(databaseFile)
    db.execSQL(removeThemes)
    helper.onCreate(databaseFile)
    db.setTransactionSuccessful()
    db.endTransaction()
    db.close()
}

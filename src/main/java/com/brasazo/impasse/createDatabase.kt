/*
 * Opens or creates the database file, creates the ImpasseUser, ImpassePassword, Category and
 * Themes tables if they are absent, then passes the open handle to the helper for seeding before
 * closing it. The handle must stay open until the three helper calls return, which is why
 * db.close() comes last.
 */
package com.brasazo.impasse

import java.io.File

import net.zetetic.database.sqlcipher.SQLiteDatabase

suspend fun createDatabase(databaseFile: File, helper: DatabaseHelper) {
    val db = SQLiteDatabase.openOrCreateDatabase(databaseFile, null)
    val createImpasseUser = "CREATE TABLE IF NOT EXISTS ImpasseUser (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "userName TEXT NOT NULL, " +
            "masterPassword TEXT NOT NULL)"
    val createImpassePassword = "CREATE TABLE IF NOT EXISTS ImpassePassword (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "category TEXT NOT NULL REFERENCES SelectPasswordCategoryActivity, " +
            "description TEXT NOT NULL, " +
            "passUserName TEXT, " +
            "password TEXT NOT NULL," +
            "masterPassword TEXT NOT NULL REFERENCES ImpasseUser, " +
            "userName TEXT NOT NULL REFERENCES ImpasseUser)"
    val createCategory = "CREATE TABLE IF NOT EXISTS Category (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "category TEXT NOT NULL, " +
            "userName TEXT REFERENCES ImpasseUser)"
    val createThemes = "CREATE TABLE IF NOT EXISTS" +
            " Themes (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "themeName TEXT NOT NULL, " +
            "selectedTheme TEXT, " +
            "primaryColor TEXT, " +
            "secondaryColor TEXT, " +
            "thirdColor TEXT, " +
            "fourthColor TEXT, " +
            "fifthColor TEXT, " +
            "userName TEXT REFERENCES ImpasseUser)"
    // The four CREATE statements run in one transaction, and IF NOT EXISTS means a second call on
    // an existing file leaves the tables and their rows untouched.
    db.beginTransaction()
    db.execSQL(createImpasseUser)
    db.execSQL(createImpassePassword)
    db.execSQL(createCategory)
    db.execSQL(createThemes)
    db.setTransactionSuccessful()
    db.endTransaction()
    // Seeding happens after endTransaction has committed the schema, so the tables already exist
    // when the helper writes to them.
    helper.loadThemes(db)
    helper.loadTestUser(db)
    helper.loadPopularCategories(db)
    db.close()
}

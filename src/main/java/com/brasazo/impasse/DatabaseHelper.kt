/*
 * Gives the screens one object for all database work. Most members forward, some with arguments
 * reordered, to top-level functions or to command classes run with execute(), while the read
 * queries are built here. Every read goes through rows, which opens the database file, walks a
 * cursor through the whole result and closes both before returning a fresh list. Filters pair the
 * userName column with the masterPassword column. Since a profile's two values hold the same text,
 * several members pass one key for both. onCreate, updateImpasseUser and importPasswordData hand
 * this helper on, so the called code can reach back into it.
 */
package com.brasazo.impasse

import android.database.Cursor
import androidx.core.content.contentValuesOf
import java.io.File
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * The one door to the app's database. Most members hand on to the function or class that does the
 * work; the read queries live here. A profile's user name is its master password (sign-up stores it
 * so), and rows are owned by that name.
 */
class DatabaseHelper {
    val tag = "DatabaseHelper"

    /**
     * Suspends, so callers need a coroutine; the test setup wraps it in runBlocking before any
     * other call touches the file.
     */
    suspend fun onCreate(databaseFile: File) = createDatabase(databaseFile, this)

    fun loadThemes(database: SQLiteDatabase) = insertDefaultThemes(database)

    fun loadTestUser(database: SQLiteDatabase) = insertTestUser(database)

    fun loadPopularCategories(database: SQLiteDatabase) = insertPopularCategories(database)

    fun masterPasswordLogin(databaseFile: File, masterPassword: String): Boolean =
        com.brasazo.impasse.masterPasswordLogin(databaseFile, masterPassword)

    fun getImpasseUsers(databaseFile: File): ArrayList<List<String>> =
        com.brasazo.impasse.getImpasseUsers(databaseFile)

    fun addNewUser(databaseFile: File, masterPassword: String, userName: String): Long =
        com.brasazo.impasse.addNewUser(databaseFile, masterPassword, userName)

    /**
     * Stores the master password as the user name too, so insertNewUser(file, "Kestrel#88") yields
     * the pair ("Kestrel#88", "Kestrel#88") in getImpasseUsers.
     */
    fun insertNewUser(databaseFile: File, masterPassword: String): Long =
        addNewUser(databaseFile, masterPassword, masterPassword)

    suspend fun updateImpasseUser(databaseFile: File, masterPassword: String): Int =
        RenameImpasseUser(databaseFile, this, masterPassword).execute()

    /**
     * The constructor takes the new name and password before the old ones, the reverse of this
     * method's parameters; keep that order when editing either side.
     */
    fun updateUserProfile(databaseFile: File, oldUserName: String, oldMasterPassword: String,
                          newUserName: String, newMasterPassword: String): Int =
        UpdateUserProfile(databaseFile, newUserName, newMasterPassword, oldUserName, oldMasterPassword).execute()

    fun deleteUser(databaseFile: File, masterPassword: String): Int =
        com.brasazo.impasse.deleteUser(databaseFile, masterPassword)

    /** Gives the categories and themes that have no owner yet to this user. */
    fun updateCategoryAndThemeUser(databaseFile: File, masterPassword: String) =
        AssignUserToUnownedRecords(databaseFile, masterPassword).execute()

    /** Moves the passwords, categories and themes of one user name to another. */
    fun updateCategoryAndThemeUser(databaseFile: File, oldUserName: String, newUserName: String) =
        RenameUserAcrossTables(databaseFile, newUserName, oldUserName).execute()

    fun addNewPassword(databaseFile: File, category: String, description: String, passUserName: String,
                       password: String, masterPassword: String, userName: String): Long =
        com.brasazo.impasse.addNewPassword(databaseFile, category, description, passUserName, password, masterPassword, userName)

    /**
     * Passes masterKey as both the master password and the owning user name, so an entry made with
     * key k is read back with getAllStoredPasswords(file, k, k).
     */
    fun createPassword(databaseFile: File, category: String, description: String, userName: String,
                       password: String, masterKey: String): Long =
        addNewPassword(databaseFile, category, description, userName, password, masterKey, masterKey)

    /**
     * UpdatePassword takes the new values first, then the session pair, and the old passUserName
     * and description last, unlike this method's parameter order.
     */
    fun updatePassword(databaseFile: File, oldDescription: String, oldPassUserName: String, category: String,
                       description: String, passUserName: String, password: String,
                       sessionUserName: String, sessionMasterPassword: String): Int =
        UpdatePassword(databaseFile, category, description, passUserName, password, sessionUserName,
            sessionMasterPassword, oldPassUserName, oldDescription).execute()

    fun deletePassword(databaseFile: File, description: String, passUserName: String,
                       sessionUserName: String, sessionMasterPassword: String): Int =
        com.brasazo.impasse.deletePassword(databaseFile, description, passUserName, sessionUserName, sessionMasterPassword)

    fun deleteAllPasswords(databaseFile: File, masterPassword: String): Int =
        com.brasazo.impasse.deleteAllPasswords(databaseFile, masterPassword)

    /**
     * Returns an empty list when no row has both columns equal to the given values; results come
     * sorted by description through passwords.
     */
    fun getAllStoredPasswords(databaseFile: File, userName: String, masterKey: String): ArrayList<Password> =
        passwords(databaseFile, "userName = ? AND masterPassword = ?", arrayOf(userName, masterKey))

    fun getCategoriedStoredPasswords(databaseFile: File, category: String, userName: String,
                                     masterKey: String): ArrayList<Password> =
        passwords(databaseFile, "category = ? AND userName = ? AND masterPassword = ?",
            arrayOf(category, userName, masterKey))

    /** Matches entries whose description, username or category holds the upper-cased text. */
    fun searchPasswords(databaseFile: File, description: String, passUserName: String, category: String,
                        masterKey: String): ArrayList<Password> =
        passwords(databaseFile,
            "masterPassword = ? AND (UPPER(description) LIKE ? OR UPPER(passUserName) LIKE ? OR UPPER(category) LIKE ?)",
            arrayOf(masterKey, "%$description%", "%$passUserName%", "%$category%"))

    /** One category per stored password, so a category's count is how often it appears. */
    fun getAllPasswordCategories(databaseFile: File, userName: String, masterKey: String): ArrayList<String> =
        strings(databaseFile, "SELECT category FROM ImpassePassword WHERE userName = ? AND masterPassword = ?",
            arrayOf(userName, masterKey))

    /**
     * Lists every category name of every owner once, since DISTINCT folds rows that share a name;
     * a fresh database yields nine.
     */
    fun getAllCategories(databaseFile: File): ArrayList<String> =
        strings(databaseFile, "SELECT DISTINCT category FROM Category ORDER BY id", arrayOf())

    /**
     * Keeps the categories owned by masterKey and the unowned ones; SQL NULL never equals a bound
     * value, so the IS NULL test is what brings in unowned rows.
     */
    fun getAllCategories(databaseFile: File, masterKey: String): ArrayList<String> =
        strings(databaseFile, "SELECT DISTINCT category FROM Category WHERE userName = ? OR userName IS NULL ORDER BY id",
            arrayOf(masterKey))

    /**
     * Opens its own connection, inserts one Category row owned by masterKey and closes it; the new
     * row id comes back, or -1 when the insert fails, and nothing checks for a name already
     * stored.
     */
    fun addNewCategory(databaseFile: File, category: String, masterKey: String): Long {
        val database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null)
        val rowId = database.insert("Category", null, contentValuesOf("category" to category, "userName" to masterKey))
        database.close()
        return rowId
    }

    fun deleteCategory(databaseFile: File, category: String, masterKey: String): Int =
        com.brasazo.impasse.deleteCategory(databaseFile, category, masterKey)

    fun movePasswordsFromDeletedCategory(databaseFile: File, category: String, masterKey: String): Int =
        com.brasazo.impasse.movePasswordsFromDeletedCategory(databaseFile, category, masterKey)

    fun extractPasswordData(databaseFile: File, masterPassword: String): ArrayList<List<String>> =
        com.brasazo.impasse.extractPasswordData(databaseFile, masterPassword)

    /**
     * importPasswordData takes the records before the helper, master password and user name, so
     * only the argument order changes here.
     */
    fun importPasswordData(databaseFile: File, userName: String, masterPassword: String,
                           recordsList: ArrayList<List<String>>): Boolean =
        com.brasazo.impasse.importPasswordData(databaseFile, recordsList, this, masterPassword, userName)

    fun updateThemeSelection(databaseFile: File, currentTheme: String, selectedTheme: String, masterKey: String): Int =
        UpdateThemeSelection(databaseFile, masterKey, currentTheme, selectedTheme).execute()

    /** Rows of [themeName, primary, secondary, third, fourth, fifth colour]. */
    fun getDefaultTheme(databaseFile: File): MutableList<MutableList<String>> =
        themes(databaseFile, "themeName = ?", arrayOf("Default"))

    /** The user's selected theme first; another user's selection when this user has none. */
    fun getSelectedTheme(databaseFile: File, masterKey: String): MutableList<MutableList<String>> =
        themes(databaseFile, "selectedTheme = ? ORDER BY userName IS NOT ?", arrayOf("true", masterKey))

    /**
     * Matches the theme name alone, with no owner filter, so every row with that name comes back.
     */
    fun getSavedSelectedTheme(databaseFile: File, themeName: String): MutableList<MutableList<String>> =
        themes(databaseFile, "themeName = ?", arrayOf(themeName))

    /**
     * The where text goes straight after WHERE, so it may end in ORDER BY, as getSelectedTheme's
     * does. There, userName IS NOT ? is 0 for the user's rows and 1 for the others, NULL owners
     * included, so ascending order puts the user's row first. Each row becomes six strings in the
     * SELECT's column order.
     */
    private fun themes(databaseFile: File, where: String, args: Array<String>): MutableList<MutableList<String>> =
        rows(databaseFile, "SELECT themeName, primaryColor, secondaryColor, thirdColor, fourthColor, fifthColor " +
                "FROM Themes WHERE $where", args) { cursor -> MutableList(6) { cursor.getString(it) } }

    /**
     * Here ORDER BY follows the where text, so where must hold only conditions. The passUserName
     * column fills Password.userName, not the profile's user name.
     */
    private fun passwords(databaseFile: File, where: String, args: Array<String>): ArrayList<Password> =
        rows(databaseFile, "SELECT category, description, passUserName, password FROM ImpassePassword " +
                "WHERE $where ORDER BY description ASC", args) { cursor ->
            Password(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3))
        }

    private fun strings(databaseFile: File, sql: String, args: Array<String>): ArrayList<String> =
        rows(databaseFile, sql, args) { cursor -> cursor.getString(0) }

    /**
     * Returns an empty list when nothing matches. moveToNext starts before the first row, so the
     * loop reads each row exactly once. The args fill the ? marks in order and must match their
     * count, which is why getAllCategories passes an empty array.
     */
    private fun <T> rows(databaseFile: File, sql: String, args: Array<String>, read: (Cursor) -> T): ArrayList<T> {
        val database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null)
        val result = ArrayList<T>()
        val cursor = database.rawQuery(sql, args)
        while (cursor.moveToNext()) result.add(read(cursor))
        cursor.close()
        database.close()
        return result
    }
}

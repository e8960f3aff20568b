/*
 * Stand-in for SQLCipher for Android's net.zetetic.database.sqlcipher.SQLiteDatabase, for running the app
 * under Robolectric on a JVM, where SQLCipher's Android-only native library can't load. It holds only the
 * members the app calls and hands each one on to Android's own android.database.sqlite.SQLiteDatabase
 * (real SQLite under Robolectric). The app opens its database with no key, so nothing is encrypted.
 */
package net.zetetic.database.sqlcipher

import android.content.ContentValues
import android.database.Cursor
import java.io.File
import android.database.sqlite.SQLiteDatabase as AndroidDatabase

class SQLiteDatabase private constructor(private val database: AndroidDatabase) {
    companion object {
        @JvmStatic
        fun openOrCreateDatabase(file: File, factory: AndroidDatabase.CursorFactory?): SQLiteDatabase =
            SQLiteDatabase(AndroidDatabase.openOrCreateDatabase(file, factory))
    }

    fun beginTransaction() = database.beginTransaction()
    fun setTransactionSuccessful() = database.setTransactionSuccessful()
    fun endTransaction() = database.endTransaction()
    fun execSQL(sql: String) = database.execSQL(sql)
    fun execSQL(sql: String, bindArgs: Array<out Any?>) = database.execSQL(sql, bindArgs)
    fun rawQuery(sql: String, selectionArgs: Array<out String?>?): Cursor = database.rawQuery(sql, selectionArgs)
    fun insert(table: String, nullColumnHack: String?, values: ContentValues): Long =
        database.insert(table, nullColumnHack, values)
    fun update(table: String, values: ContentValues, whereClause: String?, whereArgs: Array<out String?>?): Int =
        database.update(table, values, whereClause, whereArgs)
    fun delete(table: String, whereClause: String?, whereArgs: Array<out String?>?): Int =
        database.delete(table, whereClause, whereArgs)
    fun query(table: String, columns: Array<out String?>?, selection: String?, selectionArgs: Array<out String?>?,
              groupBy: String?, having: String?, orderBy: String?, limit: String?): Cursor =
        database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit)
    fun query(table: String, columns: Array<out String?>?, selection: String?, selectionArgs: Array<out String?>?,
              groupBy: String?, having: String?, orderBy: String?): Cursor =
        database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy)
    fun close() = database.close()
}

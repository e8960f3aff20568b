/*
 * Adds a testuser row, with testuser as its master password, to ImpasseUser in one transaction,
 * and skips the insert whenever the NOT EXISTS subquery finds a row.
 */
package com.brasazo.impasse

import net.zetetic.database.sqlcipher.SQLiteDatabase

fun insertTestUser(database: SQLiteDatabase){
    database.beginTransaction()
    val createTestUser = "INSERT INTO ImpasseUser (userName, masterPassword) SELECT 'testuser', 'testuser' " +
            "WHERE NOT EXISTS (SELECT * FROM ImpasseUser WHERE userName = 'testuser' OR userName is NOT NULL AND masterPassword = 'testuser' OR masterPassword is NOT NULL)"
    database.execSQL(createTestUser)
    database.setTransactionSuccessful()
    database.endTransaction()
}

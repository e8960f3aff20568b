/*
 * Seeds the Category table with nine built-in category names, from Financial through Misc, inside
 * one transaction on a handle that the caller opens and closes. Each insert is skipped when a row
 * with the same category text already exists, so repeated calls keep one row per name.
 */
package com.brasazo.impasse

import net.zetetic.database.sqlcipher.SQLiteDatabase

fun insertPopularCategories(database: SQLiteDatabase){
    database.beginTransaction()
    // Rows are inserted with only the category column, which leaves userName NULL. The duplicate
    // check matches on category alone, so an existing row with the same name blocks the built-in
    // one whatever its userName is.
    val createPopularCategories = "INSERT INTO Category (category) SELECT 'Financial' WHERE NOT EXISTS (SELECT * FROM Category WHERE category = 'Financial')"
    database.execSQL(createPopularCategories)
    var createPopularCategories1 = "INSERT INTO Category (category) SELECT 'School' WHERE NOT EXISTS (SELECT * FROM Category WHERE category = 'School')"
    database.execSQL(createPopularCategories1)
    createPopularCategories1 = "INSERT INTO Category (category) SELECT 'Health' WHERE NOT EXISTS (SELECT * FROM Category WHERE category = 'Health')"
    database.execSQL(createPopularCategories1)
    createPopularCategories1 = "INSERT INTO Category (category) SELECT 'Shopping' WHERE NOT EXISTS (SELECT * FROM Category WHERE category = 'Shopping')"
    database.execSQL(createPopularCategories1)
    createPopularCategories1 = "INSERT INTO Category (category) SELECT 'Games' WHERE NOT EXISTS (SELECT * FROM Category WHERE category = 'Games')"
    database.execSQL(createPopularCategories1)
    createPopularCategories1 = "INSERT INTO Category (category) SELECT 'Travel' WHERE NOT EXISTS (SELECT * FROM Category WHERE category = 'Travel')"
    database.execSQL(createPopularCategories1)
    createPopularCategories1 = "INSERT INTO Category (category) SELECT 'Websites' WHERE NOT EXISTS (SELECT * FROM Category WHERE category = 'Websites')"
    database.execSQL(createPopularCategories1)
    createPopularCategories1 = "INSERT INTO Category (category) SELECT 'Social' WHERE NOT EXISTS (SELECT * FROM Category WHERE category = 'Social')"
    database.execSQL(createPopularCategories1)
    // Misc is also the value that movePasswordsFromDeletedCategory writes into
    // ImpassePassword.category.
    createPopularCategories1 = "INSERT INTO Category (category) SELECT 'Misc' WHERE NOT EXISTS (SELECT * FROM Category WHERE category = 'Misc')"
    database.execSQL(createPopularCategories1)
    database.setTransactionSuccessful()
    database.endTransaction()
}

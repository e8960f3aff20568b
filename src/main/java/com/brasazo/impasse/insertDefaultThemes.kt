/*
 * Seeds the Themes table with six named themes, each row holding a name, a selectedTheme flag and
 * five values for the colour columns. Each insert is an INSERT ... SELECT guarded by WHERE NOT
 * EXISTS on themeName, so a repeated call adds nothing.
 */
package com.brasazo.impasse

import net.zetetic.database.sqlcipher.SQLiteDatabase

fun insertDefaultThemes(database: SQLiteDatabase) {
    // The caller supplies an already open handle; this function neither opens nor closes it and
    // only brackets its own six inserts.
    database.beginTransaction()
    // Default is the only theme inserted with selectedTheme set to 'true', and the flag is stored
    // as the text 'true' or 'false'.
    val createDefaultTheme = "INSERT INTO Themes (themeName, selectedTheme," +
            "primaryColor, secondaryColor, thirdColor, fourthColor, fifthColor) " +
            "SELECT 'Default', 'true'," +
            "'204,42,27', '183,31,34', '0,0,85', '0,0,100', '0,0,21' " +
            "WHERE NOT EXISTS (SELECT * FROM Themes WHERE themeName = 'Default')"
    database.execSQL(createDefaultTheme)
    // The other five themes start with 'false'. If a Nature row already exists, the subquery finds
    // it, the SELECT yields no row, and the statement inserts zero rows without an error.
    var createNatureTheme = "INSERT INTO Themes (themeName, selectedTheme," +
            "primaryColor, secondaryColor, thirdColor, fourthColor, fifthColor) " +
            "SELECT 'Nature','false'," +
            "'45,22,4', '90,28,73', '53,64,69', '58,84,64','89,11,45' " +
            "WHERE NOT EXISTS (SELECT * FROM Themes WHERE themeName = 'Nature')"
    database.execSQL(createNatureTheme)
    var createSeascapeTheme = "INSERT INTO Themes (themeName, selectedTheme," +
            "primaryColor, secondaryColor, thirdColor, fourthColor, fifthColor) " +
            "SELECT 'Seascape','false'," +
            "'207,12,34', '190,13,63', '45,32,77', '43,12,60','44,6,38' " +
            "WHERE NOT EXISTS (SELECT * FROM Themes WHERE themeName = 'Seascape')"
    database.execSQL(createSeascapeTheme)
    var createSunshineTheme = "INSERT INTO Themes (themeName, selectedTheme," +
            "primaryColor, secondaryColor, thirdColor, fourthColor, fifthColor) " +
            "SELECT 'Sunshine','false'," +
            "'246,46,37', '239,77,70', '45,99,49', '34,99,47','22,97,48' " +
            "WHERE NOT EXISTS (SELECT * FROM Themes WHERE themeName = 'Sunshine')"
    database.execSQL(createSunshineTheme)
    var createPrincessTheme = "INSERT INTO Themes (themeName, selectedTheme," +
            "primaryColor, secondaryColor, thirdColor, fourthColor, fifthColor) " +
            "SELECT 'Princess','false'," +
            "'252,100,88', '240,69,82', '311,35,79', '334,41,68','350,35,53' " +
            "WHERE NOT EXISTS (SELECT * FROM Themes WHERE themeName = 'Princess')"
    database.execSQL(createPrincessTheme)
    var createNauticalTheme = "INSERT INTO Themes (themeName, selectedTheme," +
            "primaryColor, secondaryColor, thirdColor, fourthColor, fifthColor) " +
            "SELECT 'Nautical','false'," +
            "'179,49,83', '192,50,59', '203,58,25', '205,100,90','202,57,60' " +
            "WHERE NOT EXISTS (SELECT * FROM Themes WHERE themeName = 'Nautical')"
    database.execSQL(createNauticalTheme)
    // Without setTransactionSuccessful, endTransaction would roll back all six inserts together.
    database.setTransactionSuccessful()
    database.endTransaction()
}

/*
 * Turns theme rows read through DatabaseHelper into Compose colors and hands out five of them one
 * at a time. Each public getter rebuilds the row list by calling getSelectedTheme. That method
 * picks its source from the session's master password and ImpasseViewModel.savedTheme. The getter
 * falls back to getDefaultTheme when the selected list is empty or the wanted slot is null. Both
 * private builders parse columns 1 to 5 of each row from HSL text into Color.hsl values and append
 * five labelled pairs per row. Nothing is cached, so every getter call reads the database file
 * again.
 */
package com.brasazo.impasse

import androidx.compose.ui.graphics.Color
import java.io.File

/**
 * databaseFile is passed unchanged to every DatabaseHelper query, so all colors come from that one
 * file.
 */
class ThemesPackageHandler (val databaseFile: File) {
    /**
     * A fresh helper for this handler; every theme read below goes through it together with
     * databaseFile.
     */
    private val databaseHelper: DatabaseHelper  = DatabaseHelper()
    /**
     * Its master password decides whether the selected theme is read with that password or taken
     * from the saved or default theme.
     */
    private val sessionManager: SessionManager = SessionManager.getInstance()

    /**
     * Slot 0 of the first row. getSelectedTheme is called up to three times here, each a new
     * database read. If the list is empty or the slot is null, the default theme's slot 0 is
     * returned, which can itself be null when that column is missing, and an empty default list
     * throws IndexOutOfBoundsException. Example: with selected column 1 absent and default column
     * 1 "0,0,100", the result is white.
     */
    fun getPrimaryColor(): Color? {
        return if (getSelectedTheme().isNotEmpty() && getSelectedTheme()[0].second != null) getSelectedTheme()[0].second else getDefaultTheme()[0].second
    }

    /**
     * Slot 1 comes from column 2 of the first row. A non-empty list always has at least five
     * entries, so index 1 exists whenever the emptiness check passes.
     */
    fun getSecondaryColor(): Color? {
        return if (getSelectedTheme().isNotEmpty() && getSelectedTheme()[1].second != null) getSelectedTheme()[1].second else getDefaultTheme()[1].second
    }

    /**
     * Slot 2 holds the pair labelled ThirdColor, taken from column 3. The getters never read the
     * labels, only the Color in second.
     */
    fun getTertiaryColor(): Color? {
        return if (getSelectedTheme().isNotEmpty() && getSelectedTheme()[2].second != null) getSelectedTheme()[2].second else getDefaultTheme()[2].second
    }

    /**
     * Slot 3 comes from column 4, with the same fallback to the default theme's slot 3.
     */
    fun getFourthColor(): Color? {
        return if (getSelectedTheme().isNotEmpty() && getSelectedTheme()[3].second != null) getSelectedTheme()[3].second else getDefaultTheme()[3].second
    }

    /**
     * Slot 4 comes from column 5. Index 4 is the last slot of the first row, so rows after the
     * first never reach any getter.
     */
    fun getFifthColor(): Color? {
        return if (getSelectedTheme().isNotEmpty() && getSelectedTheme()[4].second != null) getSelectedTheme()[4].second else getDefaultTheme()[4].second
    }

    /**
     * Builds five labelled colors per row, in column order 1 to 5, from whichever theme source
     * applies. Returns an empty list when the source yields no rows.
     */
    private fun getSelectedTheme(): List<Pair<String, Color?>>{
        val theme: MutableList<Pair<String, Color?>> = ArrayList()
        // With no master password in the session, a saved theme is looked up by
        // ImpasseViewModel.savedTheme, or the default theme is used if that is null. With a
        // password, the selected theme is read using it. In the default case the getters' fallback
        // returns the same data.
        val savedSelectedTheme: MutableList<MutableList<String>> = if(sessionManager.getSessionMasterPassword() == null){
            if(ImpasseViewModel.savedTheme != null){
                databaseHelper.getSavedSelectedTheme(databaseFile, ImpasseViewModel.savedTheme!!)
            }else{
                databaseHelper.getDefaultTheme(databaseFile)
            }
        }else{
            databaseHelper.getSelectedTheme(databaseFile, sessionManager.getSessionMasterPassword()!!)
        }
        // The five colors live outside the loop. A row missing a column therefore reuses the color
        // parsed from an earlier row, and the color stays null only if no earlier row had that
        // column.
        var primaryColor: Color? = null
        var primaryColorTemp1: Float
        var primaryColorTemp2: Float
        var primaryColorTemp3: Float
        var secondaryColor: Color? = null
        var secondaryColorTemp1: Float
        var secondaryColorTemp2: Float
        var secondaryColorTemp3: Float
        var tertiaryColor: Color? = null
        var tertiaryColorTemp1: Float
        var tertiaryColorTemp2: Float
        var tertiaryColorTemp3: Float
        var fourthColor: Color? = null
        var fourthColorTemp1: Float
        var fourthColorTemp2: Float
        var fourthColorTemp3: Float
        var fifthColor: Color? = null
        var fifthColorTemp1: Float
        var fifthColorTemp2: Float
        var fifthColorTemp3: Float
        // Columns 1..5 each hold "hue,saturation,lightness" with saturation and lightness in percent
        for( selectedTheme in savedSelectedTheme){
            // getOrNull makes a missing column yield null for all three parts. A present column
            // with fewer than three comma parts makes get throw IndexOutOfBoundsException. A
            // non-numeric part makes toFloat throw NumberFormatException, and neither exception is
            // caught here.
            val primaryColorTemp1str = selectedTheme.getOrNull(1)?.split(",")?.get(0)
            val primaryColorTemp2str = selectedTheme.getOrNull(1)?.split(",")?.get(1)
            val primaryColorTemp3str = selectedTheme.getOrNull(1)?.split(",")?.get(2)

            // Example: "210,50,40" gives hue 210 unchanged, saturation 50 * 0.01 = 0.5 and
            // lightness 40 * 0.01 = 0.4. Color.hsl expects hue in 0..360 and the other two values
            // in 0..1, so a percentage above 100 falls outside its range.
            if (primaryColorTemp1str != null && primaryColorTemp2str != null && primaryColorTemp3str != null){
                primaryColorTemp1 = primaryColorTemp1str.toFloat()
                primaryColorTemp2 = primaryColorTemp2str.toFloat() * 0.01f
                primaryColorTemp3 = primaryColorTemp3str.toFloat() * 0.01f
                primaryColor = Color.hsl(primaryColorTemp1,primaryColorTemp2,primaryColorTemp3)
            }
            // The pair is built even when parsing was skipped, so it can carry null or the
            // previous row's color.
            val primaryColorPair = Pair("PrimaryColor", primaryColor)

            val secondaryColorTemp1str = selectedTheme.getOrNull(2)?.split(",")?.get(0)
            val secondaryColorTemp2str = selectedTheme.getOrNull(2)?.split(",")?.get(1)
            val secondaryColorTemp3str = selectedTheme.getOrNull(2)?.split(",")?.get(2)

            if (secondaryColorTemp1str != null && secondaryColorTemp2str != null && secondaryColorTemp3str != null){
                secondaryColorTemp1 = secondaryColorTemp1str.toFloat()
                secondaryColorTemp2 = secondaryColorTemp2str.toFloat() * 0.01f
                secondaryColorTemp3 = secondaryColorTemp3str.toFloat() * 0.01f
                secondaryColor = Color.hsl(secondaryColorTemp1,secondaryColorTemp2,secondaryColorTemp3)
            }
            val secondaryColorPair = Pair("SecondaryColor", secondaryColor)

            val tertiaryColorTemp1str = selectedTheme.getOrNull(3)?.split(",")?.get(0)
            val tertiaryColorTemp2str = selectedTheme.getOrNull(3)?.split(",")?.get(1)
            val tertiaryColorTemp3str = selectedTheme.getOrNull(3)?.split(",")?.get(2)

            if (tertiaryColorTemp1str != null && tertiaryColorTemp2str != null && tertiaryColorTemp3str != null){
                tertiaryColorTemp1 = tertiaryColorTemp1str.toFloat()
                tertiaryColorTemp2 = tertiaryColorTemp2str.toFloat() * 0.01f
                tertiaryColorTemp3 = tertiaryColorTemp3str.toFloat() * 0.01f
                tertiaryColor = Color.hsl(tertiaryColorTemp1,tertiaryColorTemp2,tertiaryColorTemp3)
            }
            val tertiaryColorPair = Pair("ThirdColor", tertiaryColor)

            val fourthColorTemp1str = selectedTheme.getOrNull(4)?.split(",")?.get(0)
            val fourthColorTemp2str = selectedTheme.getOrNull(4)?.split(",")?.get(1)
            val fourthColorTemp3str = selectedTheme.getOrNull(4)?.split(",")?.get(2)

            if (fourthColorTemp1str != null && fourthColorTemp2str != null && fourthColorTemp3str != null){
                fourthColorTemp1 = fourthColorTemp1str.toFloat()
                fourthColorTemp2 = fourthColorTemp2str.toFloat() * 0.01f
                fourthColorTemp3 = fourthColorTemp3str.toFloat() * 0.01f
                fourthColor = Color.hsl(fourthColorTemp1,fourthColorTemp2,fourthColorTemp3)
            }
            val fourthColorPair = Pair("FourthColor", fourthColor)

            val fifthColorTemp1str = selectedTheme.getOrNull(5)?.split(",")?.get(0)
            val fifthColorTemp2str = selectedTheme.getOrNull(5)?.split(",")?.get(1)
            val fifthColorTemp3str = selectedTheme.getOrNull(5)?.split(",")?.get(2)

            if (fifthColorTemp1str != null && fifthColorTemp2str != null && fifthColorTemp3str != null){
                fifthColorTemp1 = fifthColorTemp1str.toFloat()
                fifthColorTemp2 = fifthColorTemp2str.toFloat() * 0.01f
                fifthColorTemp3 = fifthColorTemp3str.toFloat() * 0.01f
                fifthColor = Color.hsl(fifthColorTemp1,fifthColorTemp2,fifthColorTemp3)
            }
            val fifthColorPair = Pair("FifthColor", fifthColor)
            // Five pairs are appended per row in fixed slot order. The list size is therefore five
            // times the row count, and slots 0..4 belong to the first row.
            theme.add(primaryColorPair)
            theme.add(secondaryColorPair)
            theme.add(tertiaryColorPair)
            theme.add(fourthColorPair)
            theme.add(fifthColorPair)
        }
        return theme
    }

    /**
     * Parses the same way as getSelectedTheme but always reads DatabaseHelper.getDefaultTheme.
     * This gives the getters a source that does not depend on the session or on ImpasseViewModel.
     */
    private fun getDefaultTheme(): List<Pair<String, Color?>>{
        val theme: MutableList<Pair<String, Color?>> = ArrayList()
        val defaultTheme: MutableList<MutableList<String>> = databaseHelper.getDefaultTheme(databaseFile)
        // As in getSelectedTheme, these colors carry over between rows when a column is missing.
        var primaryColor: Color? = null
        var primaryColorTemp1: Float
        var primaryColorTemp2: Float
        var primaryColorTemp3: Float
        var secondaryColor: Color? = null
        var secondaryColorTemp1: Float
        var secondaryColorTemp2: Float
        var secondaryColorTemp3: Float
        var tertiaryColor: Color? = null
        var tertiaryColorTemp1: Float
        var tertiaryColorTemp2: Float
        var tertiaryColorTemp3: Float
        var fourthColor: Color? = null
        var fourthColorTemp1: Float
        var fourthColorTemp2: Float
        var fourthColorTemp3: Float
        var fifthColor: Color? = null
        var fifthColorTemp1: Float
        var fifthColorTemp2: Float
        var fifthColorTemp3: Float
        // Columns 1..5 each hold "hue,saturation,lightness" with saturation and lightness in percent
        for( defTheme in defaultTheme){
            // A missing column gives nulls and a malformed one throws, just as in the
            // selected-theme loop. Here a throw also breaks the fallback path of every getter.
            val primaryColorTemp1str = defTheme.getOrNull(1)?.split(",")?.get(0)
            val primaryColorTemp2str = defTheme.getOrNull(1)?.split(",")?.get(1)
            val primaryColorTemp3str = defTheme.getOrNull(1)?.split(",")?.get(2)

            // Example: "0,0,100" becomes Color.hsl(0, 0, 1), which is white.
            if (primaryColorTemp1str != null && primaryColorTemp2str != null && primaryColorTemp3str != null){
                primaryColorTemp1 = primaryColorTemp1str.toFloat()
                primaryColorTemp2 = primaryColorTemp2str.toFloat() * 0.01f
                primaryColorTemp3 = primaryColorTemp3str.toFloat() * 0.01f
                primaryColor = Color.hsl(primaryColorTemp1,primaryColorTemp2,primaryColorTemp3)
            }
            val primaryColorPair = Pair("PrimaryColor", primaryColor)

            val secondaryColorTemp1str = defTheme.getOrNull(2)?.split(",")?.get(0)
            val secondaryColorTemp2str = defTheme.getOrNull(2)?.split(",")?.get(1)
            val secondaryColorTemp3str = defTheme.getOrNull(2)?.split(",")?.get(2)

            if (secondaryColorTemp1str != null && secondaryColorTemp2str != null && secondaryColorTemp3str != null){
                secondaryColorTemp1 = secondaryColorTemp1str.toFloat()
                secondaryColorTemp2 = secondaryColorTemp2str.toFloat() * 0.01f
                secondaryColorTemp3 = secondaryColorTemp3str.toFloat() * 0.01f
                secondaryColor = Color.hsl(secondaryColorTemp1,secondaryColorTemp2,secondaryColorTemp3)
            }
            val secondaryColorPair = Pair("SecondaryColor", secondaryColor)

            val tertiaryColorTemp1str = defTheme.getOrNull(3)?.split(",")?.get(0)
            val tertiaryColorTemp2str = defTheme.getOrNull(3)?.split(",")?.get(1)
            val tertiaryColorTemp3str = defTheme.getOrNull(3)?.split(",")?.get(2)

            if (tertiaryColorTemp1str != null && tertiaryColorTemp2str != null && tertiaryColorTemp3str != null){
                tertiaryColorTemp1 = tertiaryColorTemp1str.toFloat()
                tertiaryColorTemp2 = tertiaryColorTemp2str.toFloat() * 0.01f
                tertiaryColorTemp3 = tertiaryColorTemp3str.toFloat() * 0.01f
                tertiaryColor = Color.hsl(tertiaryColorTemp1,tertiaryColorTemp2,tertiaryColorTemp3)
            }
            val tertiaryColorPair = Pair("ThirdColor", tertiaryColor)

            val fourthColorTemp1str = defTheme.getOrNull(4)?.split(",")?.get(0)
            val fourthColorTemp2str = defTheme.getOrNull(4)?.split(",")?.get(1)
            val fourthColorTemp3str = defTheme.getOrNull(4)?.split(",")?.get(2)

            if (fourthColorTemp1str != null && fourthColorTemp2str != null && fourthColorTemp3str != null){
                fourthColorTemp1 = fourthColorTemp1str.toFloat()
                fourthColorTemp2 = fourthColorTemp2str.toFloat() * 0.01f
                fourthColorTemp3 = fourthColorTemp3str.toFloat() * 0.01f
                fourthColor = Color.hsl(fourthColorTemp1,fourthColorTemp2,fourthColorTemp3)
            }
            val fourthColorPair = Pair("FourthColor", fourthColor)

            val fifthColorTemp1str = defTheme.getOrNull(5)?.split(",")?.get(0)
            val fifthColorTemp2str = defTheme.getOrNull(5)?.split(",")?.get(1)
            val fifthColorTemp3str = defTheme.getOrNull(5)?.split(",")?.get(2)

            if (fifthColorTemp1str != null && fifthColorTemp2str != null && fifthColorTemp3str != null){
                fifthColorTemp1 = fifthColorTemp1str.toFloat()
                fifthColorTemp2 = fifthColorTemp2str.toFloat() * 0.01f
                fifthColorTemp3 = fifthColorTemp3str.toFloat() * 0.01f
                fifthColor = Color.hsl(fifthColorTemp1,fifthColorTemp2,fifthColorTemp3)
            }
            val fifthColorPair = Pair("FifthColor", fifthColor)
            // The getters index this list directly, so if the default source returns no rows,
            // every fallback access at slots 0..4 throws.
            theme.add(primaryColorPair)
            theme.add(secondaryColorPair)
            theme.add(tertiaryColorPair)
            theme.add(fourthColorPair)
            theme.add(fifthColorPair)
        }
        return theme
    }
}

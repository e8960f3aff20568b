/*
 * Checks the helper's rules without screens. Before each test, onCreate builds the database file
 * in the Robolectric app's database folder. The tests then read the seeded rows it leaves, such as
 * the Default theme.
 */
package com.brasazo.impasse

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The rules the screens rest on, through DatabaseHelper and PasswordUtility as the screens call them. */
@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {
    private val helper = DatabaseHelper()
    private lateinit var file: File

    @Before
    fun createDatabase() {
        file = ApplicationProvider.getApplicationContext<Context>().getDatabasePath("impasse.db")
        // The databases folder may not exist yet, and opening a file in a missing folder fails.
        file.parentFile!!.mkdirs()
        runBlocking { helper.onCreate(file) }
    }

    @Test
    fun masterPasswordRule() {
        val utility = PasswordUtility()
        assertTrue(utility.validate("Passw0rd!"))
        // Each fails one part of the rule in turn: seven characters, no uppercase, no lowercase,
        // and no character outside letters and digits.
        for (broken in listOf("Pas0rd!", "passw0rd!", "PASSW0RD!", "Passw0rd1")) assertFalse(broken, utility.validate(broken))
        repeat(20) { assertTrue(utility.validate(utility.generate())) }
    }

    @Test
    fun searchMatchesDescriptionUserNameOrCategoryOfTheSessionOnly() {
        helper.createPassword(file, "Games", "Steam", "player1", "pw1", "Owner#1a")
        helper.createPassword(file, "Social", "Forum", "Writer", "pw2", "Owner#1a")
        helper.createPassword(file, "Games", "Chess", "other", "pw3", "Other#1a")
        // The query compares UPPER(column) LIKE the text, so the test upper-cases it first: stEAm
        // becomes %STEAM%, which matches Steam's description.
        fun search(text: String) = helper.searchPasswords(file, text.uppercase(), text.uppercase(), text.uppercase(), "Owner#1a")
            .map { it.description }
        assertEquals(listOf("Steam"), search("stEAm"))
        assertEquals(listOf("Forum"), search("writ"))
        assertEquals(listOf("Steam"), search("game"))
        // Chess belongs to another master password, so it stays out of this session's search.
        assertEquals(listOf<String>(), search("chess"))
        assertEquals(listOf("Games", "Social"), helper.getAllPasswordCategories(file, "Owner#1a", "Owner#1a").sorted())
    }

    @Test
    fun themeRowsFollowTheUsersSelection() {
        val default = helper.getDefaultTheme(file).single()
        assertEquals(listOf("Default", "204,42,27", "183,31,34", "0,0,85", "0,0,100", "0,0,21"), default)
        assertEquals("Default", helper.getSelectedTheme(file, "testuser")[0][0])
        helper.updateCategoryAndThemeUser(file, "testuser")
        helper.updateThemeSelection(file, "Default", "Nautical", "testuser")
        // Only Nautical is now selected for testuser, so Default's selection was cleared.
        assertEquals(listOf("Nautical"), helper.getSelectedTheme(file, "testuser").map { it[0] })
        assertEquals("179,49,83", helper.getSavedSelectedTheme(file, "Nautical").single()[1])
    }

    @Test
    fun importAddsEachEntryAndCategoryOnce() {
        val rows = arrayListOf(listOf("Travel", "Airline", "flyer", "pw"), listOf("Work", "Mail", "me", "pw2"))
        assertTrue(helper.importPasswordData(file, "Owner#1a", "Owner#1a", rows))
        // A second import of the same rows adds no entry and no category, as the counts below
        // show.
        assertTrue(helper.importPasswordData(file, "Owner#1a", "Owner#1a", rows))
        assertEquals(listOf("Airline", "Mail"), helper.getAllStoredPasswords(file, "Owner#1a", "Owner#1a").map { it.description })
        assertEquals(1, helper.getAllCategories(file).count { it == "Work" })
        // Export returns each entry as [category, description, passUserName, password], the same
        // shape that import takes.
        assertEquals(rows, helper.extractPasswordData(file, "Owner#1a"))
    }
}

/*
 * Exercises the categories screen end to end under Robolectric. Each test logs in as testuser, may
 * write rows through DatabaseHelper, opens the screen from the bottom bar, and checks rows shown
 * as name(count), the popular tiles, and the add and delete flows. A screen change is seen only
 * after app.follow(), which swaps in the activity the current one started, so each tap that leaves
 * a screen is followed before the next lookup. Database checks read the same file the app uses.
 */
package com.brasazo.impasse

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Issue 7: the categories screen lists, opens, adds and deletes categories. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CategoriesTest {
    /**
     * An empty rule launches nothing; AppDriver starts the activities, and the rule finds
     * whichever Compose content is on top.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun closeApp() = AppDriver.closeApp()

    private val helper = DatabaseHelper()
    private lateinit var app: AppDriver
    /**
     * Resolved through the current activity on every read, once openCategories has set app; before
     * that the lateinit throws.
     */
    private val database: File get() = app.activity.getDatabasePath("impasse.db")

    /** Logs in as testuser, lets [setUp] fill the database, and opens Categories from the bottom bar. */
    private fun openCategories(setUp: () -> Unit = {}) {
        app = AppDriver(compose).launch()
        // testuser is accepted as a master password on a fresh database, so no sign-up is needed.
        compose.onNodeWithText("Password").performTextInput("testuser")
        compose.onNodeWithText("Login").performClick()
        app.follow()
        // Rows are written after login but before Categories opens, so the screen reads them when
        // it is created.
        setUp()
        showCategories()
    }

    private fun showCategories() {
        compose.onNodeWithContentDescription("Categories", useUnmergedTree = true).performClick()
        assertTrue(app.follow() is SelectPasswordCategoryActivity)
    }

    /**
     * The owner goes in as the master key, which createPassword also stores as the user name; only
     * category and description vary between calls.
     */
    private fun password(category: String, description: String, owner: String = "testuser") =
        helper.createPassword(database, category, description, "me", "pw", owner)

    /**
     * Matches a clickable button whose parent carries the row text, so it finds the delete icon
     * within a row rather than the row itself.
     */
    private fun deleteButton(row: String) =
        hasClickAction() and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and hasParent(hasText(row))

    @Test
    fun listsEveryCategoryWithItsCountAndThePopularTiles() {
        openCategories { password("Games", "Chess"); password("Games", "Go"); password("Travel", "Rail") }
        compose.onNodeWithText("All Categories").assertIsDisplayed()
        // Games and Travel count their stored entries; the other seven names exist with no entries
        // and show zero.
        for (row in listOf("Games(2)", "Travel(1)", "Financial(0)", "School(0)", "Health(0)", "Shopping(0)",
                "Websites(0)", "Social(0)", "Misc(0)")) compose.onNodeWithText(row).assertExists()
        compose.onNodeWithText("Popular Categories").assertExists()
        compose.onAllNodesWithContentDescription("Category Icon").assertCountEquals(9)
    }

    @Test
    fun openingARowItsTextOrATileShowsOnlyThatCategorysPasswords() {
        openCategories { password("Games", "Chess"); password("Travel", "Rail"); password("Social", "Chat") }
        // Three ways in: a row, a row's inner text node found in the unmerged tree, and a popular
        // tile brought into view by swiping.
        val taps = listOf(
            "Chess" to { compose.onNodeWithText("Games(1)").performScrollTo().performClick() },
            "Rail" to { compose.onNodeWithText("Travel(1)", useUnmergedTree = true).performScrollTo().performClick() },
            "Chat" to {
                compose.onNodeWithText("Popular Categories").onParent().performTouchInput { swipeUp() }
                compose.onNodeWithText("Social").performClick()
            })
        for ((shown, tap) in taps) {
            tap()
            assertTrue(app.follow() is ViewPasswordsActivity)
            compose.onNodeWithText(shown).assertIsDisplayed()
            // Subtracting the shown name leaves the two descriptions that belong to other
            // categories.
            for (other in listOf("Chess", "Rail", "Chat") - shown) compose.onNodeWithText(other).assertDoesNotExist()
            // Returns to Categories, so the next tap starts from the same screen.
            showCategories()
        }
    }

    @Test
    fun addingACategoryStoresItForTheUserAndListsItWithCountZero() {
        openCategories()
        compose.onNodeWithContentDescription("Add Button").performClick()
        compose.onNodeWithText("New Category").assertIsDisplayed()
        compose.onNodeWithText("Category Name").performTextInput("Work")
        compose.onNodeWithText("Save").performClick()
        compose.waitUntil(10_000) { !app.startedNothing() } // Save works off the main thread
        // Save starts Categories afresh, so the new row appears only on the followed screen.
        assertTrue(app.follow() is SelectPasswordCategoryActivity)
        assertEquals("New category added", app.toast())
        compose.onNodeWithText("Work(0)").assertExists()
        assertTrue("Work" in helper.getAllCategories(database, "testuser"))
        // The category is owned by testuser, so another owner's list leaves it out.
        assertTrue("Work" !in helper.getAllCategories(database, "other"))
    }

    @Test
    fun deletingACategoryMovesItsPasswordsToMiscAndRemovesIt() {
        openCategories { helper.addNewCategory(database, "Work", "testuser"); password("Work", "Mail") }
        compose.onNode(deleteButton("Work(1)")).performScrollTo().performClick()
        assertTrue(app.follow() is SelectPasswordCategoryActivity)
        assertEquals("Category deleted", app.toast())
        // A substring match makes sure no node keeps Work in any form, such as Work(0).
        compose.onNodeWithText("Work", substring = true).assertDoesNotExist()
        compose.onNodeWithText("Misc(1)").assertExists()
        assertEquals(listOf("Mail"), helper.getCategoriedStoredPasswords(database, "Misc", "testuser", "testuser").map { it.description })
    }

    @Test
    fun rulesOnlyTheSessionsPasswordsCountAndOnlyUserAddedCategoriesHaveADeleteIcon() {
        openCategories {
            helper.addNewCategory(database, "Work", "testuser")
            // The entry owned by other stays out of the Games count, which shows 1, not 2.
            password("Games", "Chess"); password("Games", "Other's", owner = "other")
        }
        compose.onNodeWithText("Games(1)").assertExists()
        compose.onNode(deleteButton("Work(0)")).assertExists()
        // The built-in rows, even one with entries, have no delete button.
        for (row in listOf("Games(1)", "Misc(0)", "Financial(0)")) compose.onNode(deleteButton(row)).assertDoesNotExist()
    }

    @Test
    fun cancellingTheNewCategoryDialogStoresNothingAndStaysOnTheScreen() {
        openCategories()
        compose.onNodeWithContentDescription("Add Button").performClick()
        compose.onNodeWithText("Category Name").performTextInput("Work")
        compose.onNodeWithText("Cancel").performClick()
        app.idle()
        assertTrue(app.startedNothing())
        compose.onNodeWithText("New Category").assertDoesNotExist()
        // Nine is the count of a fresh database, so the cancelled name was not stored.
        assertEquals(9, helper.getAllCategories(database).size)
    }
}

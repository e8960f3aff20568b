/*
 * Drives the vault screens as a user would, logged in as testuser under Robolectric in a narrow
 * 320 dp window. Tests add entries through the add-password form via fill() and add(), and reach
 * the list through the Vault tab or the Search Icon. They act on cards by clicking, swiping and
 * pressing icon buttons found with button(). Outcomes are checked on screen, in the database
 * through stored(), through toasts, through the clipboard and through painted pixel colours.
 * seed() gives most tests the same three entries.
 */
package com.brasazo.impasse

import android.content.ClipboardManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Issue 6: add, list, search, copy, view, edit and delete passwords, as a user drives them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h1400dp")
class VaultTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Set by login(); db and the test bodies need it.
     */
    private lateinit var app: AppDriver

    @After
    fun closeApp() = AppDriver.closeApp()

    /**
     * A getter, so the path is read from whichever activity is current at each use.
     */
    private val db get() = app.activity.getDatabasePath("impasse.db")
    /**
     * All of testuser's stored passwords, read straight from the database file.
     */
    private fun stored() = DatabaseHelper().getAllStoredPasswords(db, "testuser", "testuser")

    /**
     * Launches the app, logs in as testuser, whose password is also testuser, and then follows to
     * the first screen after login.
     */
    private fun login() {
        app = AppDriver(compose).launch()
        compose.onNodeWithText("Password").performTextInput("testuser")
        compose.onNodeWithText("Login").performClick()
        app.follow()
    }

    /**
     * Finds the text field whose text matches the given label.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    /** Every card opens its dialog off the one shared flag; the last one opened is on top. */
    private fun dialogField(label: String) = compose.onAllNodes(hasSetTextAction() and hasText(label)).onLast()
    /**
     * Current values of every editable field in tree order; on the add screen these are category,
     * description, username and password.
     */
    private fun texts() = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)).fetchSemanticsNodes().map { it.config[SemanticsProperties.EditableText].text }
    /**
     * With a description, this is the clickable node carrying it. With null, it is a clickable
     * node with no description at all: hasContentDescription("", true) matches any node whose
     * description contains the empty string, that is, any node with a description, and not() flips
     * it. Either way, the node must sit inside a node matching inside.
     */
    private fun button(desc: String?, inside: SemanticsMatcher) =
        compose.onNode(hasClickAction() and hasAnyAncestor(inside) and (if (desc == null) hasContentDescription("", true).not() else hasContentDescription(desc)))

    /**
     * An empty category leaves the dropdown untouched; the list is scrolled to the option before
     * clicking, since it may lie off screen.
     */
    private fun fill(category: String, description: String, user: String, password: String) {
        if (category.isNotEmpty()) {
            compose.onNodeWithContentDescription("Dropdown menu").performClick()
            compose.onNodeWithText(category).performScrollTo().performClick()
        }
        field("Description").performTextInput(description)
        field("Username").performTextInput(user)
        field("Password").performTextInput(password)
    }

    /**
     * Submits, lets the save run, then presses Clear so the next fill starts from empty fields.
     */
    private fun add(category: String, description: String, user: String, password: String) {
        fill(category, description, user, password)
        compose.onNodeWithText("Submit").performClick()
        app.idle()
        compose.onNodeWithText("Clear").performClick()
    }

    private fun vault() {
        compose.onNodeWithContentDescription("Vault", useUnmergedTree = true).performClick()
        app.follow()
    }

    /**
     * Checks the three seeded descriptions: each named one must appear exactly once, and every
     * other one must be absent.
     */
    private fun shown(vararg descriptions: String) {
        for (d in listOf("Email", "Bank", "Forum")) {
            compose.onAllNodesWithText(d).assertCountEquals(if (d in descriptions) 1 else 0)
        }
    }

    /**
     * Email and Forum share user bob and password pw1, while Bank belongs to alice, so searches
     * and deletes can single one entry out.
     */
    private fun seed() {
        login()
        add("Social", "Email", "bob", "pw1")
        add("Financial", "Bank", "alice", "pw2")
        add("Games", "Forum", "bob", "pw1")
        vault()
    }

    @Test
    fun addPasswordOffersDatabaseCategoriesAndSaves() {
        login()
        compose.onNodeWithContentDescription("Dropdown menu").performClick()
        // Every category in the database must be offered in the dropdown.
        DatabaseHelper().getAllCategories(db).forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Travel").performScrollTo().performClick()
        fill("", "Airline", "bob", "s3cret")
        compose.onNodeWithText("Submit").performClick()
        app.idle()
        assertEquals("Password saved", app.toast())
        assertEquals(listOf(Password("Travel", "Airline", "bob", "s3cret")), stored())
    }

    @Test
    fun addPasswordEyeAndClearButtons() {
        login()
        fill("Social", "Email", "bob", "pw1")
        // The password field masks its text with three bullets for pw1. The eye button, the only
        // clickable inside that field without a description, reveals it.
        assertEquals("•••", texts()[3])
        button(null, hasSetTextAction() and hasText("Password")).performClick()
        assertEquals(listOf("Social", "Email", "bob", "pw1"), texts())
        // Clear Password empties only the password field; Clear empties all four fields.
        compose.onNodeWithText("Clear Password").performClick()
        assertEquals(listOf("Social", "Email", "bob", ""), texts())
        field("Password").performTextInput("pw1")
        compose.onNodeWithText("Clear").performClick()
        assertEquals(listOf("", "", "", ""), texts())
    }

    @Test
    fun addPasswordRejectsEmptyFieldOrTakenDescription() {
        login()
        add("Social", "Email", "bob", "pw1")
        // Still on the screen that saved Email: its check sees the new entry.
        fill("Social", "Bank", "", "pw2")
        compose.onNodeWithText("Submit").performClick()
        app.idle()
        compose.onNodeWithText("Wrong password").assertExists()
        field("Username").performTextInput("alice")
        field("Description").performTextClearance()
        field("Description").performTextInput("Email")
        compose.onNodeWithText("Submit").performClick()
        app.idle()
        compose.onNodeWithText("A password already exists for this record").assertExists()
        assertEquals(listOf(Password("Social", "Email", "bob", "pw1")), stored())
        field("Description").performTextClearance()
        field("Description").performTextInput("Bank")
        compose.onNodeWithText("Submit").performClick()
        app.idle()
        assertEquals(setOf(Password("Social", "Email", "bob", "pw1"), Password("Social", "Bank", "alice", "pw2")), stored().toSet())
    }

    @Test
    fun vaultShowsSessionPasswordsInThemeColours() {
        login()
        // An entry owned by another user, which the vault must not list.
        DatabaseHelper().createPassword(db, "Misc", "Other", "eve", "pw9", "someoneelse")
        add("Social", "Email", "bob", "pw1")
        add("Games", "Forum", "bob", "pw1")
        compose.onNodeWithContentDescription("Search Icon").performClick()
        app.follow()
        shown("Email", "Forum")
        compose.onAllNodesWithText("Other").assertCountEquals(0)
        val theme = ThemesPackageHandler(db)
        val root = app.activity.window.decorView
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        // Email's card is expected in the theme's fourth colour and Forum's in its fifth. Each is
        // sampled 3 px below the card's top at its centre and compared exactly, without the
        // tolerance used elsewhere.
        listOf("Email" to theme.getFourthColor(), "Forum" to theme.getFifthColor()).forEach { (d, colour) ->
            val card = compose.onNodeWithText(d).fetchSemanticsNode().boundsInWindow
            assertEquals(colour!!.toArgb(), picture.getPixel(card.center.x.toInt(), card.top.toInt() + 3))
        }
    }

    @Test
    fun vaultCopiesAndRevealsPassword() {
        seed()
        val card = hasText("Bank")
        button("Copy Password", card).performClick()
        app.idle()
        assertEquals("Copied to clipboard", app.toast())
        val clipboard = app.activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals("pw2", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Every password is masked as ten asterisks whatever its length, so all three cards show
        // the same mask.
        compose.onAllNodesWithText("**********").assertCountEquals(3)
        button("Show password", card).performClick()
        compose.onNodeWithText("pw2").assertExists()
        button("Hide password", card).performClick()
        compose.onAllNodesWithText("pw2").assertCountEquals(0)
    }

    @Test
    fun searchNarrowsByDescriptionUserOrCategoryInAnyCase() {
        seed()
        val search = field("Search")
        // Matching ignores case and looks at several fields: eMa hits only the description Email,
        // ALI only Bank's user alice, and games only the category Games.
        for ((query, expected) in listOf("eMa" to arrayOf("Email"), "ALI" to arrayOf("Bank"), "games" to arrayOf("Forum"))) {
            search.performTextClearance()
            search.performTextInput(query)
            app.idle()
            shown(*expected)
        }
        // The clear button in the search field, the clickable there with no description, brings
        // back all three entries.
        button(null, hasText("Search") and hasSetTextAction()).performClick()
        app.idle()
        shown("Email", "Bank", "Forum")
        compose.onNodeWithContentDescription("searchButton", useUnmergedTree = true).assertExists()
    }

    @Test
    fun dialogEditsAreConfirmedIntoTheVault() {
        seed()
        // Clicking a card opens its edit dialog; its fields and buttons are taken with onLast so
        // that the dialog's copies are the ones used.
        compose.onNodeWithText("Bank").performClick()
        app.idle()
        dialogField("Description").performTextClearance()
        dialogField("Description").performTextInput("Savings")
        dialogField("Username").performTextClearance()
        dialogField("Username").performTextInput("carol")
        dialogField("Password").performTextClearance()
        dialogField("Password").performTextInput("pw3")
        compose.onAllNodesWithText("Confirm").onLast().performClick()
        app.follow()
        assertEquals("Password updated", app.toast())
        compose.onNodeWithText("Savings").assertExists()
        compose.onNodeWithText("carol").assertExists()
        shown("Email", "Forum")
        // The category stays the same while the other three fields change.
        assertEquals(Password("Financial", "Savings", "carol", "pw3"), stored().first { it.description == "Savings" })
    }

    @Test
    fun deleteFromDialogAndBySwipe() {
        seed()
        compose.onNodeWithText("Bank").performClick()
        app.idle()
        // Delete in the dialog removes Bank, and a right swipe on the Email card removes that
        // entry too, leaving only Forum in the database.
        compose.onAllNodesWithText("Delete").onLast().performClick()
        app.follow()
        assertEquals("Password deleted", app.toast())
        shown("Email", "Forum")
        compose.onNodeWithText("Email").performTouchInput { swipeRight() }
        app.follow()
        shown("Forum")
        assertEquals(listOf("Forum"), stored().map { it.description })
    }
}

/*
 * Drives the whole app under Robolectric through its Compose UI to check theme choice, the profile
 * screen, the settings screen and bar navigation. Each test starts the app with start() and logs
 * in by typing into the login screen. It then moves between screens with menu() and tab(), which
 * click and then ask AppDriver for the activity that was started. Results are checked in three
 * places: on screen through semantics nodes, in the database file through DatabaseHelper or a
 * direct SQLite query, and as pixel colours read from a drawing of the window. The session
 * singleton and the class-level saved theme are reset before each test because both outlast a
 * single test.
 */
package com.brasazo.impasse

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.math.abs

/** Issue 8: themes, the profile screen, the settings screen and the app bars' navigation. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
class SettingsProfileThemeTest {
    /**
     * An empty rule starts no activity itself; AppDriver launches the app, and the rule only gives
     * access to its Compose tree.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Set by start(); every helper that touches app, including the file getter, fails if start()
     * has not run first.
     */
    private lateinit var app: AppDriver
    private val session = SessionManager.getInstance()
    private val db = DatabaseHelper()
    /**
     * A getter, so the path is looked up from the current activity each time it is read, not once
     * when the test object is built and no activity exists yet.
     */
    private val file get() = app.activity.getDatabasePath("impasse.db")

    @Before
    fun reset() {
        // Clears the shared session and the saved theme so that a login or theme choice from an
        // earlier test cannot leak into this one.
        session.logout()
        ImpasseViewModel.savedTheme = null
    }

    @After
    fun closeApp() = AppDriver.closeApp()

    /**
     * Launches the app and, for any user other than testuser, adds that user to the database;
     * testuser is not added because launching already creates it, as StartTest checks. The insert
     * follows the launch, which creates the database file.
     */
    private fun start(user: String = "testuser"): AppDriver {
        app = AppDriver(compose).launch()
        if (user != "testuser") db.insertNewUser(file, user)
        return app
    }

    /**
     * Types the password and presses Login, then lets pending work run; the caller decides whether
     * to follow the activity the login started.
     */
    private fun login(password: String) {
        compose.onNodeWithText("Password").performTextInput(password)
        compose.onNodeWithText("Login").performClick()
        app.idle()
    }

    /**
     * Opens the overflow menu, picks an item by its text and returns whatever activity that
     * started, as reported by AppDriver.follow().
     */
    private fun menu(item: String): Activity {
        compose.onNodeWithContentDescription("More Options Button").performClick()
        compose.onNodeWithText(item).performClick()
        return app.follow()
    }

    /**
     * Clicks a bar item by its icon's content description, searching the unmerged tree where that
     * description sits. It then checks that the newly started screen marks the same item as
     * selected.
     */
    private fun tab(name: String): Activity {
        compose.onNodeWithContentDescription(name, useUnmergedTree = true).performClick()
        return app.follow().also {
            item(name).assertIsSelected()
        }
    }

    /**
     * Reads the Themes table with Android's plain SQLite (flags 0 is read-write) and returns each
     * distinct userName; this is used to check that theme rows follow a renamed user.
     */
    private fun themeOwners() = android.database.sqlite.SQLiteDatabase.openDatabase(file.path, null, 0).use { database ->
        database.rawQuery("SELECT DISTINCT userName FROM Themes", null).use { generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList() }
    }

    /**
     * Descriptions of all stored passwords of the given user, passing the name twice: each test
     * user logs in with a password equal to the name.
     */
    private fun descriptions(user: String) = db.getAllStoredPasswords(file, user, user).map { it.description }

    /**
     * A selectable node with a descendant carrying the given content description, looked up in the
     * unmerged tree; this is the bar item itself, whose selected state tab() checks.
     */
    private fun item(name: String) = compose.onNode(isSelectable() and hasAnyDescendant(hasContentDescription(name)), true)

    /** Asserts the colour drawn [dx] dp right of [node]'s left edge, 3dp below its top (or at its middle). */
    private fun assertColour(hsl: String, node: SemanticsNodeInteraction, dx: Int = 3, centre: Boolean = false) {
        // Draws the whole decor view into a bitmap, so the colour actually painted is compared,
        // not a theme value.
        val root = app.activity.window.decorView
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        // Bounds are in window pixels, so the dp offsets are scaled by density: at density 2, dx =
        // 3 probes 6 px right of the left edge and 6 px below the top. A negative dx probes just
        // outside the node, on whatever lies to its left.
        val bounds = node.fetchSemanticsNode().boundsInWindow
        val inset = app.activity.resources.displayMetrics.density
        val drawn = picture.getPixel((bounds.left + dx * inset).toInt(),
            (if (centre) bounds.center.y else bounds.top + 3 * inset).toInt())
        // The expected colour is written as hue, saturation percent and lightness percent:
        // "179,49,83" becomes Color.hsl(179f, 0.49f, 0.83f).
        val (h, s, l) = hsl.split(",").map { it.toFloat() }
        val expected = Color.hsl(h, s / 100, l / 100).toArgb()
        // Shifts 0, 8 and 16 pick blue, green and red from the ARGB int. Alpha is not compared,
        // and each channel may differ by up to 2 of 255 to allow for rounding.
        for (shift in listOf(0, 8, 16)) {
            assertTrue("$hsl: ${Integer.toHexString(drawn)}", abs((drawn shr shift and 255) - (expected shr shift and 255)) <= 2)
        }
    }

    @Test
    fun chosenThemeColoursTheBarsAndButtonsAndOutlastsLogout() {
        start()
        login("testuser")
        app.follow()
        assertTrue(tab("ThemesPackageHandler") is ThemeSelectionActivity)
        // The theme list is the only node with a scroll-to-index action; scrolling to each index
        // makes sure that row is composed before it is looked for.
        val grid = compose.onNode(hasScrollToIndexAction())
        listOf("Default", "Nature", "Princess", "Nautical", "Seascape", "Sunshine").forEachIndexed { i, theme ->
            grid.performScrollToIndex(i)
            compose.onNode(hasText(theme) and hasAnyDescendant(hasContentDescription("Theme icon"))).assertExists()
        }
        // Scrolls back to the top so the radio buttons and theme icons are indexed from the first
        // theme.
        grid.performScrollToIndex(0)

        // The fourth radio button, at index 3, is Nautical in the order checked above, as the
        // toast then confirms.
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton))[3].performClick()
        app.idle()
        assertEquals("Nautical Theme", app.toast())
        // After a theme is chosen, the next activity is again ThemeSelectionActivity, and the
        // colours below are read from it.
        assertTrue(app.follow() is ThemeSelectionActivity)
        assertEquals("Nautical", db.getSelectedTheme(file, "testuser")[0][0])
        assertColour("179,49,83", compose.onNodeWithContentDescription("More Options Button"))
        assertColour("203,58,25", item("Home"))

        // Clicking the third theme icon, at index 2, also selects a theme: Princess, as the toast
        // shows.
        compose.onAllNodesWithContentDescription("Theme icon")[2].performClick()
        app.idle()
        assertEquals("Princess Theme", app.toast())
        app.follow()
        assertEquals("Princess", db.getSelectedTheme(file, "testuser")[0][0])
        assertColour("252,100,88", compose.onNodeWithContentDescription("Search Icon"))
        assertColour("311,35,79", item("Vault"))

        // Logging out must keep the chosen theme, so the login screen is expected in the same
        // colour the Search Icon had under Princess.
        assertTrue(menu("Logout") is LoginActivity)
        assertEquals("Logged out", app.toast())
        assertNull(session.getSessionMasterPassword())
        assertNull(session.getSessionUserName())
        // dx = -3 samples 3 dp left of the logo, the area beside it rather than the logo itself;
        // the Login button is sampled at its vertical middle.
        assertColour("252,100,88", compose.onNodeWithContentDescription("App logo"), dx = -3)
        assertColour("240,69,82", compose.onNodeWithText("Login"), centre = true)
    }

    @Test
    fun profileShowsHiddenPasswordChangesItAndDeletesTheProfile() {
        // alice is created with password alice and given one stored password, so the rename below
        // has something to carry over.
        start("alice")
        db.createPassword(file, "Banking", "Bank", "bob", "pw1", "alice")
        login("alice")
        app.follow()
        assertTrue(menu("My Profile") is ViewProfileActivity)
        val field = compose.onNode(hasSetTextAction())
        // The password field starts masked, with one bullet per character of alice.
        field.assert(hasText("\u2022".repeat(5)))
        compose.onNodeWithContentDescription("Show password").performClick()
        field.assert(hasText("alice"))

        // Replacing the text and submitting renames the user. Both values in alice's row become
        // alicia, her stored password and theme rows move to alicia, and the session switches to
        // the new values.
        field.performTextReplacement("alicia")
        compose.onNodeWithText("Submit").performClick()
        app.idle()
        assertEquals("Updated credentials", app.toast())
        assertEquals(listOf(listOf("testuser", "testuser"), listOf("alicia", "alicia")), db.getImpasseUsers(file))
        assertEquals(listOf("Bank"), descriptions("alicia"))
        assertEquals(listOf("alicia"), themeOwners())
        assertEquals("alicia", session.getSessionMasterPassword())
        assertEquals("alicia", session.getSessionUserName())

        // The old password no longer logs in: an error shows and no activity starts. The new
        // password leads to AddPasswordsActivity.
        menu("Logout")
        login("alice")
        compose.onNodeWithText("Wrong password").assertIsDisplayed()
        assertTrue(app.startedNothing())
        login("alicia")
        assertTrue(app.follow() is AddPasswordsActivity)

        menu("My Profile")
        // Deleting removes the row, ends the session and returns to login, leaving only testuser.
        compose.onNodeWithText("Delete").performClick()
        app.idle()
        assertEquals("Profile Deleted", app.toast())
        assertTrue(app.follow() is LoginActivity)
        assertNull(session.getSessionMasterPassword())
        assertEquals(listOf(listOf("testuser", "testuser")), db.getImpasseUsers(file))
    }

    @Test
    fun testuserProfileCanBeNeitherChangedNorDeleted() {
        start()
        login("testuser")
        app.follow()
        menu("My Profile")
        compose.onNode(hasSetTextAction()).performTextReplacement("other")
        compose.onNodeWithText("Submit").performClick()
        app.idle()
        assertEquals("Profile not updated. Cannot update testuser", app.toast())
        compose.onNodeWithText("Delete").performClick()
        app.idle()
        assertEquals("Profile not deleted. Cannot delete testuser", app.toast())
        assertTrue(app.startedNothing())
        assertEquals(listOf(listOf("testuser", "testuser")), db.getImpasseUsers(file))
        assertEquals("testuser", session.getSessionMasterPassword())
    }

    /** The settings column is one clickable node; each of its texts takes its own clicks. */
    private fun setting(label: String) = compose.onNodeWithText(label, useUnmergedTree = true)

    /**
     * Stands in for the system file picker. It clicks the setting, takes the intent the activity
     * started for a result through Robolectric's shadow, and checks its action. It then hands back
     * RESULT_OK with a file URI, as if the user had chosen that document.
     */
    private fun pick(label: String, action: String, document: File) {
        setting(label).performClick()
        val request = shadowOf(app.activity).nextStartedActivityForResult
        assertEquals(action, request.intent.action)
        shadowOf(app.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(document)))
        app.idle()
    }

    @Test
    fun settingsExportImportDeleteAndLogOut() {
        start("alice")
        db.createPassword(file, "Banking", "Bank", "bob", "pw1", "alice")
        login("alice")
        app.follow()
        assertTrue(menu("Settings") is SettingsActivity)

        val exported = File(app.activity.cacheDir, "out.csv")
        pick("Export Passwords", Intent.ACTION_CREATE_DOCUMENT, exported)
        // The CSV is written on the IO dispatcher, off the main looper.
        for (wait in 1..100) if (exported.length() == 0L) Thread.sleep(100).also { app.idle() }
        // The wait above polls up to 100 times, 100 ms apart, about 10 s in all; the file must
        // then hold the header and the single Banking row, each line ending in a newline.
        assertEquals("category,description,userName,password\nBanking,Bank,bob,pw1\n", exported.readText())

        val imported = File(app.activity.cacheDir, "in.csv")
        // A two-line CSV in the same header format as the export; importing it adds Chat beside
        // Bank.
        imported.writeText("category,description,userName,password\nSocial,Chat,carol,pw2\n")
        pick("Import Passwords", Intent.ACTION_OPEN_DOCUMENT, imported)
        assertEquals("Imported passwords from file.", app.toast())
        assertEquals(listOf("Bank", "Chat"), descriptions("alice"))
        assertTrue("Social" in db.getAllCategories(file, "alice"))

        // Delete asks first: Cancel closes the alert and keeps both rows, and only Confirm removes
        // all of alice's passwords.
        setting("Delete Passwords").performClick()
        compose.onNodeWithText("Alert!").assertIsDisplayed()
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Alert!").assertDoesNotExist()
        assertEquals(2, descriptions("alice").size)
        setting("Delete Passwords").performClick()
        compose.onNodeWithText("Confirm").performClick()
        app.idle()
        assertEquals("Passwords deleted", app.toast())
        compose.onNodeWithText("Alert!").assertDoesNotExist()
        assertEquals(emptyList<String>(), descriptions("alice"))

        setting("Log out").performClick()
        assertTrue(app.follow() is LoginActivity)
        assertEquals("Logged out", app.toast())
        // After logging out from settings, a null or an empty session value is accepted, whereas
        // the menu logout test requires null.
        assertTrue(session.getSessionMasterPassword().isNullOrEmpty())
        assertTrue(session.getSessionUserName().isNullOrEmpty())
    }

    @Test
    fun exportedFieldsWithCommasQuotesOrLineBreaksImportBackWhole() {
        start("alice")
        // Each field holds a character that CSV must escape: a comma and double quotes in the
        // description, and a comma and a line break in the password.
        val tricky = Password("Banking", "Bank, \"main\"", "bob", "p,w\n1")
        db.createPassword(file, tricky.category!!, tricky.description!!, tricky.userName!!, tricky.password!!, "alice")
        login("alice")
        app.follow()
        menu("Settings")
        val exported = File(app.activity.cacheDir, "out.csv")
        pick("Export Passwords", Intent.ACTION_CREATE_DOCUMENT, exported)
        for (wait in 1..100) if (exported.length() == 0L) Thread.sleep(100).also { app.idle() }
        // An editor often leaves a blank line at the end.
        exported.appendText("\n")
        // Emptying the vault first means the only row afterwards is the re-imported one. Equality
        // with tricky then shows that each field came back whole and that the extra blank line
        // added nothing.
        db.deleteAllPasswords(file, "alice")
        pick("Import Passwords", Intent.ACTION_OPEN_DOCUMENT, exported)
        assertEquals("Imported passwords from file.", app.toast())
        assertEquals(listOf(tricky), db.getAllStoredPasswords(file, "alice", "alice"))
    }

    @Test
    fun settingsRefusesAMalformedImportAndIgnoresACancelledPicker() {
        start("alice")
        login("alice")
        app.follow()
        menu("Settings")
        // A header and a line with only one column; the import refuses it with a toast, whose
        // double space is matched exactly, and stores nothing.
        val bad = File(app.activity.cacheDir, "bad.csv").apply { writeText("header\nonly-one-column\n") }
        pick("Import Passwords", Intent.ACTION_OPEN_DOCUMENT, bad)
        assertEquals("Passwords not imported from file.  Only CSV file format accepted.", app.toast())
        assertEquals(emptyList<String>(), descriptions("alice"))

        val untouched = File(app.activity.cacheDir, "none.csv")
        // Cancelling the export picker, even with a URI attached, must not create the file.
        setting("Export Passwords").performClick()
        val request = shadowOf(app.activity).nextStartedActivityForResult
        shadowOf(app.activity).receiveResult(request.intent, Activity.RESULT_CANCELED, Intent().setData(Uri.fromFile(untouched)))
        app.idle()
        assertTrue(!untouched.exists())
    }

    @Test
    fun barsNavigateAndGoBack() {
        start()
        login("testuser")
        assertTrue(app.follow() is AddPasswordsActivity)
        assertTrue(tab("Categories") is SelectPasswordCategoryActivity)
        assertTrue(tab("ThemesPackageHandler") is ThemeSelectionActivity)
        assertTrue(tab("Vault") is ViewPasswordsActivity)
        assertTrue(tab("Home") is AddPasswordsActivity)
        // The top bar's Search Icon also opens the vault screen, and back from there returns to
        // AddPasswordsActivity.
        compose.onNodeWithContentDescription("Search Icon").performClick()
        assertTrue(app.follow() is ViewPasswordsActivity)

        app.activity.onBackPressed()
        assertTrue(app.follow() is AddPasswordsActivity)

        // Stopping with the display on goes nowhere (Robolectric's display state can't be turned off on SDK 35).
        app.controller.pause().stop()
        assertTrue(app.startedNothing())
    }
}

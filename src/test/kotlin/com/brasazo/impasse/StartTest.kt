/*
 * Launches the app once under Robolectric and checks what the first start leaves behind: the login
 * screen on top, a database with the six built-in themes, one testuser row whose two values are
 * both testuser, and nine categories. It also saves a PNG of the drawn window to
 * target/login-screen.png, which nothing reads back.
 */
package com.brasazo.impasse

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start job: the launcher's MainActivity creates the database and opens the login screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun startCreatesTheDatabaseAndShowsTheLoginScreen() {
        val app = AppDriver(compose).launch()
        assertTrue(app.activity is LoginActivity)

        val database = app.activity.getDatabasePath("impasse.db")
        val helper = DatabaseHelper()
        for (theme in listOf("Default", "Nature", "Seascape", "Sunshine", "Princess", "Nautical")) {
            // single() fails unless the lookup by theme name returns exactly one row, and that
            // row's first column must be the name itself.
            assertEquals(theme, helper.getSavedSelectedTheme(database, theme).single()[0])
        }
        assertEquals(listOf(listOf("testuser", "testuser")), helper.getImpasseUsers(database))
        assertEquals(9, helper.getAllCategories(database).size)

        compose.onNodeWithText("Please Login").assertIsDisplayed()
        compose.onNodeWithText("Sign-up").assertIsDisplayed()
        compose.onNodeWithText("Login").assertIsDisplayed()
        compose.onNodeWithText("Password").assertIsDisplayed()

        val root = app.activity.window.decorView
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        File("target/login-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

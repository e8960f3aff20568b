/*
 * Drives login and sign-up end to end, and calls createProfile and BiometricCallback directly for
 * cases not driven through the screens. SessionManager's single instance outlives each test, so
 * the @After both closes the app and logs out; otherwise one test's session would leak into the
 * next. The login and signUp helpers type, tap and idle without following, which leaves each test
 * to decide whether a new screen must have started. A fresh database holds the testuser profile
 * alone, and the user counts below rely on that.
 */
package com.brasazo.impasse

import androidx.biometric.BiometricPrompt
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.semantics.SemanticsProperties.EditableText
import androidx.compose.ui.test.SemanticsMatcher.Companion.expectValue
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import kotlinx.coroutines.runBlocking

/** Issue 5: logging in with the master password or the device, and signing up. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val session = SessionManager.getInstance()
    /**
     * Must match the screen's text exactly, newline included, for onNodeWithText to find it.
     */
    private val rule = "1 uppercase, 1 lowercase letter, 1 special character,\nand minimum 8 characters is required"

    @After
    fun logout() {
        AppDriver.closeApp()
        session.logout()
    }

    /**
     * A do-nothing HapticFeedback for the calls made outside any composition.
     */
    private val haptic = object : HapticFeedback { override fun performHapticFeedback(hapticFeedbackType: HapticFeedbackType) {} }

    private fun AppDriver.login(password: String) {
        compose.onNodeWithText("Password").performTextInput(password)
        compose.onNodeWithText("Login").performClick()
        idle()
    }

    private fun AppDriver.signUp(password: String, confirmation: String = password) {
        // Replacement, not input, so a second signUp on the same screen overwrites the earlier
        // text instead of appending to it.
        compose.onNodeWithText("Master Password").performTextReplacement(password)
        compose.onNodeWithText("Confirm Password").performTextReplacement(confirmation)
        compose.onNodeWithText("Submit").performClick()
        idle()
    }

    @Test
    fun masterPasswordLogsIn() {
        val app = AppDriver(compose).launch()
        app.login("testuser")
        assertTrue(app.follow() is AddPasswordsActivity)
        assertEquals("Logged in successfully", app.toast())
        // The testuser profile sets both session values to the same text.
        assertEquals("testuser", session.getSessionMasterPassword())
        assertEquals("testuser", session.getSessionUserName())
    }

    @Test
    fun wrongOrEmptyPasswordIsRefused() {
        val app = AppDriver(compose).launch()
        // Both the empty and the wrong password show the error, clear the field and start no
        // screen.
        for (password in listOf("", "wrong")) {
            app.login(password)
            compose.onNodeWithText("Wrong password").assertIsDisplayed()
            compose.onNodeWithText("Password").assert(expectValue(EditableText, AnnotatedString("")))
            assertTrue(app.startedNothing())
        }
        // A refused login leaves the session empty.
        assertNull(session.getSessionMasterPassword())
    }

    @Test
    fun signUpCreatesAProfileThatLogsIn() {
        val app = AppDriver(compose).launch()
        compose.onNodeWithText("Sign-up").performClick()
        assertTrue(app.follow() is NewProfileActivity)
        app.signUp("Passw0rd!")
        assertTrue(app.follow() is LoginActivity)
        assertEquals("Profile created", app.toast())
        val database = app.activity.getDatabasePath("impasse.db")
        // getImpasseUsers gives one two-item pair per profile, and sign-up stores the password in
        // both places.
        assertTrue(listOf("Passw0rd!", "Passw0rd!") in DatabaseHelper().getImpasseUsers(database))
        app.login("Passw0rd!")
        assertTrue(app.follow() is AddPasswordsActivity)
        assertEquals("Passw0rd!", session.getSessionUserName())
    }

    @Test
    fun signUpRefusesASecondProfile() {
        val app = AppDriver(compose).launch()
        val database = app.activity.getDatabasePath("impasse.db")
        // With a profile beside testuser, sign-up refuses and the user count stays at two.
        DatabaseHelper().insertNewUser(database, "Kestrel#88")
        compose.onNodeWithText("Sign-up").performClick()
        app.follow()
        app.signUp("Heron%55")
        compose.onNodeWithText("This device already has an existing profile").assertIsDisplayed()
        assertTrue(app.startedNothing())
        assertEquals(2, DatabaseHelper().getImpasseUsers(database).size)
    }

    @Test
    fun signUpBeforeTheUsersAreReadCreatesNothing() {
        val app = AppDriver(compose).launch()
        compose.onNodeWithText("Sign-up").performClick()
        val screen = app.follow() as NewProfileActivity
        val database = screen.getDatabasePath("impasse.db")
        runBlocking {
            // Calls sign-up's work directly with an empty user list, as if the users had not been
            // read yet; a valid, matching password still creates no profile.
            createProfile(ArrayList(), screen, database, haptic, mutableStateOf("Passw0rd!"), mutableStateOf("Passw0rd!"),
                mutableStateOf(false), mutableStateOf(true), mutableStateOf(false), screen)
        }
        assertTrue(app.startedNothing())
        assertEquals(1, DatabaseHelper().getImpasseUsers(database).size)
    }

    @Test
    fun testuserLoginLeavesTheSavedProfileAsItIs() {
        val app = AppDriver(compose).launch()
        val database = app.activity.getDatabasePath("impasse.db")
        DatabaseHelper().insertNewUser(database, "Passw0rd!")
        app.login("testuser")
        assertTrue(app.follow() is AddPasswordsActivity)
        // testuser comes first, and the saved profile is unchanged after testuser logs in.
        assertEquals(listOf(listOf("testuser", "testuser"), listOf("Passw0rd!", "Passw0rd!")), DatabaseHelper().getImpasseUsers(database))
    }

    @Test
    fun signUpRefusesAWeakOrUnconfirmedPasswordAndGoesBack() {
        val app = AppDriver(compose).launch()
        compose.onNodeWithText("Sign-up").performClick()
        app.follow()
        val mismatch = "The passwords do not match"
        app.signUp("password!")
        compose.onNodeWithText(rule).assertIsDisplayed()
        // Each check reports only its own message: the weak password shows the rule, and the
        // mismatch shows the mismatch text.
        compose.onNodeWithText(mismatch).assertDoesNotExist()
        app.signUp("Passw0rd!", "Passw0rd?")
        compose.onNodeWithText(mismatch).assertIsDisplayed()
        compose.onNodeWithText(rule).assertDoesNotExist()
        assertTrue(app.startedNothing())
        assertEquals(1, DatabaseHelper().getImpasseUsers(app.activity.getDatabasePath("impasse.db")).size)
        // Back returns to the login screen with nothing saved.
        compose.onNodeWithText("Back").performClick()
        assertTrue(app.follow() is LoginActivity)
    }

    /**
     * ViewModelProvider on the activity returns the view model instance the login screen already
     * uses, so the callback gets the users that screen read.
     */
    private fun deviceCallback(app: AppDriver): BiometricCallback {
        val login = app.activity as LoginActivity
        val users = ViewModelProvider(login)[ImpasseViewModel::class.java].uiState.value.allUsers
        return BiometricCallback(login, login, users, login.getDatabasePath("impasse.db"), haptic)
    }

    @Test
    fun deviceAuthenticationLogsInAsTheSavedProfile() {
        val app = AppDriver(compose).launch()
        val link = compose.onNodeWithText("Use device authentication", useUnmergedTree = true)
        // With only the fresh database's profile, the link is not shown.
        link.assertDoesNotExist()
        // A profile saved meanwhile shows the link once the login screen is built again (rotation).
        DatabaseHelper().insertNewUser(app.activity.getDatabasePath("impasse.db"), "Passw0rd!")
        app.controller.recreate()
        app.idle()
        link.performClick()
        app.idle()
        // The biometric fragment under this tag is how the test sees that the prompt opened.
        val prompt = (app.activity as FragmentActivity).supportFragmentManager
            .findFragmentByTag("androidx.biometric.BiometricFragment")
        assertNotNull(prompt)

        // A failed attempt only toasts and starts nothing.
        deviceCallback(app).onAuthenticationFailed()
        assertEquals("Authentication failed", app.toast())
        assertTrue(app.startedNothing())

        // The result's constructor is not public, so reflection builds one of biometric type with
        // no crypto object.
        val result = BiometricPrompt.AuthenticationResult::class.java
            .getDeclaredConstructor(BiometricPrompt.CryptoObject::class.java, Int::class.java)
            .apply { isAccessible = true }
            .newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
        deviceCallback(app).onAuthenticationSucceeded(result)
        assertTrue(app.follow() is AddPasswordsActivity)
        // Success logs in as the saved profile, not testuser, with both session values set to it.
        assertEquals("Passw0rd!", session.getSessionUserName())
        assertEquals("Passw0rd!", session.getSessionMasterPassword())
    }
}

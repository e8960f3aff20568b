/*
 * Shows a profile screen where the signed-in user can edit the master password or delete the
 * account, using Compose inside an AppCompat activity. onCreate puts the activity on the
 * navigation back stack, starts database setup in a main-thread coroutine scope, and sets its
 * content through onCreateContent. onCreateContent loads users and the selected theme into the
 * view model, then calls DisplayViewProfileScreen, which wraps the fields in a Scaffold with top
 * and bottom bars. The fields take the session master password and theme colors, and their buttons
 * launch update or delete calls on the shared scope. onDestroy cancels that scope, and onStop
 * opens LoginActivity when a display is off.
 */
package com.brasazo.impasse

import android.content.Intent
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.util.Log
import android.view.Display
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.AbsoluteRoundedCornerShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brasazo.impasse.ui.theme.ImPasseTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ViewProfileActivity : AppCompatActivity() {

    /**
     * Log tag for the database setup error below.
     */
    val tag = "ViewProfile"
    /**
     * Shared session instance; the fields read the current master password from it to fill the
     * text field.
     */
    val sessionManager: SessionManager = SessionManager.getInstance()
    /**
     * Helper made per activity; onCreate hands it the database file, and both app bars receive it.
     */
    val databaseHelper = DatabaseHelper()
    /**
     * Scope for this activity on the main thread; its Job parent lets onDestroy cancel every
     * coroutine launched here, including pending update or delete calls.
     */
    private val coroutineScope = CoroutineScope(Job() + Dispatchers.Main)
    /**
     * Shared navigation instance; this screen pushes itself when created and pops an entry on
     * back.
     */
    private val navigationManager: NavigationManager = NavigationManager.instance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Passing 0 for both animations shows this screen with no transition.
        overridePendingTransition(0, 0)

        // With false the window draws under the system bars, and the Scaffold's content padding
        // keeps the fields between the app bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val databaseFile: File = getDatabasePath("impasse.db")  // Access database file
        // Loaded before the coroutine below is launched, so the native library is in place by the
        // time database setup runs.
        System.loadLibrary("sqlcipher")                         // Load SQLCipher library

        // Recorded so that a later screen's back handling can find this one.
        navigationManager.addToActivityBackStack(ViewProfileActivity::class.java) // Add to ACT backstack

        // Runs on the main dispatcher; a failure is only logged, and the screen still sets its
        // content.
        coroutineScope.launch {
            try {
                databaseHelper.onCreate(databaseFile)
            } catch (e: Exception) {
                Log.e(tag, "Unable to access database to perform onCreate function.", e)
            }
        }

        // Passes this activity down so the top-level composable can call back into the screen
        // functions.
        setContent {
            onCreateContent(databaseFile, viewProfileScreen = this)
        }

    }

    /**
     * Entry composable for the screen; it only delegates to DisplayViewProfileTopBarAndFields,
     * which owns the scaffold.
     */
    @Composable
    fun DisplayViewProfileScreen(databaseFile: File, impasseViewModel: ImpasseViewModel) {
        DisplayViewProfileTopBarAndFields(databaseFile, impasseViewModel)
    }

    /**
     * Builds the password editor and the Submit and Delete buttons. A new ThemesPackageHandler is
     * made on each recomposition, and a null color from it throws where it is used with !!.
     */
    @Composable
    fun DisplayViewProfileFields(databaseFile: File, impasseViewModel: ImpasseViewModel) {

        val focusManager = LocalFocusManager.current
        val sessionMasterPassword = sessionManager.getSessionMasterPassword()
        val context = LocalContext.current

        // Pull up current theme's colors
        val themesPackageHandler = ThemesPackageHandler(databaseFile)
        // The secondary color fills both buttons, and the tertiary color sets the field's cursor
        // and focused border.
        val themesActionButtonColor: Color? = themesPackageHandler.getSecondaryColor()
        val themesTextColor: Color? = themesPackageHandler.getTertiaryColor()

        // Observe changes in the users list
        val impasseUiState: ImpasseUiState by impasseViewModel.uiState.collectAsState()
        // Snapshot from this recomposition; the button lambdas capture it, so a tap uses the list
        // from the latest composition.
        val allUsers: ArrayList<List<String>> = impasseUiState.allUsers

        // Making the whole scrollable area clickable lets a tap outside the field go to
        // FocusClearAction.
        val fieldsModifier: Modifier = Modifier
            .fillMaxSize()
            .verticalScroll(state = rememberScrollState())
            .clickable(
                onClick = {
                    FocusClearAction(focusManager)()
                }
            )

        // The outer Row carries the scroll and clear-focus modifier, and the inner Column centres
        // the controls horizontally.
        Row(
            modifier = fieldsModifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // Set from the session password only on first composition and throws if it is
                // null; since this uses remember, edits reset after a configuration change while
                // the error flag, kept by rememberSaveable, survives.
                val masterPassword = remember { mutableStateOf(sessionMasterPassword!!) }
                // Cleared on every keystroke, so the error text disappears as soon as the user
                // edits the field.
                val textFieldInputIsError = rememberSaveable { mutableStateOf(false) }
                // Toggled by PasswordVisibilityButton; while false, the input is masked by
                // PasswordVisualTransformation.
                val showMasterPassword = remember { mutableStateOf(false) }

                // Edit master Password
                Text(
                    text = "Edit Password",
                    color = if (isSystemInDarkTheme()) Color.White else Color.DarkGray,
                )

                Spacer(modifier = Modifier.padding(top = 8.dp, bottom = 8.dp))

                // Master Password
                OutlinedTextField(
                    value = masterPassword.value,
                    onValueChange = {
                        masterPassword.value = it
                        textFieldInputIsError.value = false
                    },
                    enabled = true,
                    readOnly = false,
                    label = { Text(text = "Master Password") },
                    trailingIcon = { PasswordVisibilityButton(showMasterPassword) },
                    isError = textFieldInputIsError.value,
                    visualTransformation = if (showMasterPassword.value)
                        VisualTransformation.None else PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password
                    ),
                    singleLine = true,
                    shape = AbsoluteRoundedCornerShape(CornerSize(15.dp)),
                    colors = OutlinedTextFieldDefaults.colors(
                        cursorColor = themesTextColor!!,
                        focusedBorderColor = themesTextColor,
                    )
                )

                // Display error text if needed
                if (textFieldInputIsError.value) {
                    // Shown only while the error flag is true.
                    Text(
                        text = "Wrong password",
                        modifier = Modifier
                            .padding(
                                start = 16.dp
                            ),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.headlineSmall
                    )
                }

                Spacer(modifier = Modifier.padding(top = 8.dp, bottom = 8.dp))

                // Delete button and Submit button
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {

                    // Submit button (submit new master password to database) (check pw before submitting new password)
                    Button(
                        onClick = {
                            coroutineScope.launch {
                                // Gets the field and error flag as mutable states, so it can read
                                // the typed password and set the flag; the session password passed
                                // beside them is the one captured when the fields composed.
                                updateProfileCredentials(allUsers, this@ViewProfileActivity, sessionMasterPassword!!, databaseFile,
                                    masterPassword, context, textFieldInputIsError)
                            }
                        },
                        enabled = true,
                        shape = ButtonDefaults.filledTonalShape,
                        colors = ButtonDefaults.buttonColors(containerColor = themesActionButtonColor!!),
                        elevation = ButtonDefaults.buttonElevation(
                            pressedElevation = 5.dp
                        ),
                        content = { Text(text = "Submit") }
                    )

                    Spacer(modifier = Modifier.padding(start = 5.dp, end = 5.dp))

                    // Delete Button
                    Button(
                        onClick = {

                            coroutineScope.launch {
                                // Gets the same users snapshot and database file; this click
                                // handler neither waits for nor checks the result.
                                deleteProfileAccount(allUsers, this@ViewProfileActivity, databaseFile, context)
                            }

                        },
                        enabled = true,
                        shape = ButtonDefaults.filledTonalShape,
                        colors = ButtonDefaults.buttonColors(containerColor = themesActionButtonColor),
                        elevation = ButtonDefaults.buttonElevation(
                            pressedElevation = 5.dp
                        ),
                        content = { Text(text = "Delete") }
                    )
                }
            }
        }
    }

    /**
     * Wraps the fields in a Scaffold whose bars depend on the selected theme, so a theme change in
     * uiState recomposes both bars.
     */
    @Composable
    fun DisplayViewProfileTopBarAndFields(databaseFile: File, impasseViewModel: ImpasseViewModel) {

        // Pull up current theme's colors
        val themesPackageHandler = ThemesPackageHandler(databaseFile)

        // Observe selected theme
        val uiState: ImpasseUiState by impasseViewModel.uiState.collectAsState()
        val selectedTheme: String = uiState.selectedTheme

        // Each bar builds its own AppBar with the same arguments, one calling DisplayTopAppBar and
        // the other DisplayBottomBar.
        Scaffold(
            topBar = { AppBar(this, themesPackageHandler, databaseHelper, databaseFile, selectedTheme, localClassName, applicationContext).DisplayTopAppBar() },
            bottomBar = { AppBar(this, themesPackageHandler, databaseHelper, databaseFile, selectedTheme, localClassName, applicationContext).DisplayBottomBar() },
            content = { contentPadding ->
                Box(
                    modifier = Modifier
                        .padding(contentPadding)
                ) {
                    // The Box applies the Scaffold padding so the fields sit between the two bars.
                    DisplayViewProfileFields(databaseFile, impasseViewModel)
                }
            }
        )
    }

    /** Work launched from this screen ends with it. */
    override fun onDestroy() {
        super.onDestroy()
        // Runs after super; cancelling the Job stops in-flight update or delete coroutines at
        // their next suspension point.
        coroutineScope.cancel()
    }

    /**
     * Stopping without a display turned off, for example when another activity covers this one,
     * starts nothing.
     */
    override fun onStop() {
        super.onStop()

        // Checks every display; each one in STATE_OFF issues its own start, so with one display
        // off and one on, LoginActivity starts once.
        val displayManager: DisplayManager = this.getSystemService(DISPLAY_SERVICE) as DisplayManager
        for (display in displayManager.displays) {
            if (display.state == Display.STATE_OFF) { // Screen turned off
                startActivity(Intent(this, LoginActivity::class.java)) // Return to LoginActivity
            }
        }

    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Default handling runs first; the previous screen is then started explicitly from the
        // navigation stack.
        super.onBackPressed()

        // Null when nothing earlier is recorded, in which case only the default back handling
        // applies.
        val previousScreenClass = navigationManager.getPreviousActivityFromStack()
        if (previousScreenClass != null) {
            val intent = Intent(this@ViewProfileActivity, previousScreenClass) // Return to previous activity
            startActivity(intent)
            // The entry is popped only after the previous class was read, and only when one
            // existed.
            navigationManager.removeFromActivityBackStack()
        }

    }

}

/** The profile screen in the app's theme, with the users and the selected theme loaded for it. */
@Composable
private fun onCreateContent(databaseFile: File, viewProfileScreen: ViewProfileActivity) {
    // Dark mode follows the system setting.
    ImPasseTheme(darkTheme = isSystemInDarkTheme()) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            // Obtained from the activity as the ViewModelStoreOwner, so the same instance outlives
            // configuration changes.
            val impasseViewModel: ImpasseViewModel = viewModel()
            // These loads run each time this content recomposes; their results reach the screen
            // through uiState, which the fields and bars collect.
            impasseViewModel.getAllUsers(databaseFile)
            impasseViewModel.getSelectedTheme(databaseFile)
            viewProfileScreen.DisplayViewProfileScreen(databaseFile, impasseViewModel)
        }
    }
}

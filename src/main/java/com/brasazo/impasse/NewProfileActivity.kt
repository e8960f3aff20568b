/*
 * Shows the new-profile screen, where a user types a master password twice and submits it, built
 * with Compose inside an AppCompatActivity. onCreate loads the sqlcipher native library, starts
 * database setup on a main-thread coroutine, and sets the content. The content runs
 * DisplayNewProfileScreen, then NewAccountScreenTopBar (a Scaffold with the app bar), then
 * NewAccountFields. The fields keep their input and error flags in MutableState holders, and
 * Submit passes those holders to createProfile, so the flags it sees and the messages shown come
 * from the same objects. onStop sends the user to LoginActivity when a display has been turned
 * off.
 */
package com.brasazo.impasse

import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.util.Log
import android.view.Display
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.AbsoluteRoundedCornerShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class NewProfileActivity : AppCompatActivity() {

    /**
     * Log tag used by every Log.e call in this activity.
     */
    val tag = "NewProfileActivity"
    /**
     * One helper instance, used both by the database setup in onCreate and by the AppBar built in
     * NewAccountScreenTopBar.
     */
    val databaseHelper = DatabaseHelper()
    /**
     * Coroutines launched here run on the main thread; both the database setup and each Submit
     * press launch into this scope.
     */
    private val coroutineScope = CoroutineScope(Job() + Dispatchers.Main)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing 0 for both animations shows this screen with no enter or exit transition.
        overridePendingTransition(0,0)
        // With decor fitting turned off, content draws behind the system bars, so the Scaffold
        // padding applied in NewAccountScreenTopBar is what keeps the fields clear of the top bar.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Only resolves the path of impasse.db in the app's database directory; the file is handed
        // to every database and theme call below.
        val databaseFile = this.getDatabasePath("impasse.db")

        // The native library is loaded here, before any coroutine or composable touches the
        // database file.
        System.loadLibrary("sqlcipher")

        // Dispatchers.Main posts this block to the main looper rather than running it inline, so
        // it starts after onCreate has returned.
        coroutineScope.launch {
            try {
                databaseHelper.onCreate(databaseFile)
            } catch (e: Exception) {
                // Any failure of the setup is caught and logged here, so it does not escape the
                // coroutine.
                Log.e(tag, "Unable to access database to perform onCreate function.", e)
            }
        }


        setContent {
            // viewModel() uses the activity as store owner here, so the call in NewAccountFields
            // returns this same instance.
            val impasseViewModel = viewModel<ImpasseViewModel>()
            DisplayNewProfileScreen(databaseFile, impasseViewModel)
        }

    }


    @Composable
    fun DisplayNewProfileScreen(databaseFile: File, impasseViewModel: ImpasseViewModel) {
        // Only forwards to the Scaffold-based screen, passing the database file and the shared
        // view model through.
        NewAccountScreenTopBar(databaseFile, impasseViewModel)
    }


    @Composable
    private fun NewAccountFields(databaseFile: File) {
        // The full-size Row is clickable only so that a tap outside the text fields clears focus
        // and closes the keyboard.
        val focusManager = LocalFocusManager.current
        val context = LocalContext.current
        Row(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = { focusManager.clearFocus() }),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {

            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // State that keeps track of input for the first input field
                val masterPasswordState = rememberSaveable { mutableStateOf("") }
                // The holder and the delegated variable are kept separately because the holder
                // itself, not its current string, is passed to createProfile at Submit.
                var masterPassword by masterPasswordState
                // State that keeps track of input for the confirmation input field
                val confirmingPasswordState = rememberSaveable { mutableStateOf("") }
                var confirmingPassword by confirmingPasswordState

                // State in case master password isn't valid
                val textFieldInputIsErrorState = rememberSaveable { mutableStateOf(false) }
                // Cleared on every edit of the master password field but not of the confirmation
                // field; nothing in this function sets it to true, and its holder goes to
                // createProfile.
                var textFieldInputIsError by textFieldInputIsErrorState
                // State to show the password input
                var passwordVisible by rememberSaveable { mutableStateOf(false) }
                // State to show the confirm password input
                var confirmPasswordVisible by rememberSaveable { mutableStateOf(false) }

                // State that keeps track whether the two passwords match
                val matchingPasswordState = remember { mutableStateOf(true) }
                // Starts true, so the mismatch message stays hidden until the flag is set to
                // false.
                val matchingPassword by matchingPasswordState

                // State for whether a user is already an existing profile
                val hasExistingProfileState = rememberSaveable { mutableStateOf(false) }
                // Starts false; when true, the existing-profile message below is shown.
                val hasExistingProfile by hasExistingProfileState

                // Captured here so that the Submit coroutine, which runs outside composition, can
                // still trigger haptic feedback through createProfile.
                val hapticFeedback = LocalHapticFeedback.current

                val themesHandler = ThemesPackageHandler(databaseFile)
                // Asserted non-null with !! at its first use, the Back button; after that Kotlin
                // treats it as non-null, so the Submit button needs no second assertion.
                val secondaryColor = themesHandler.getSecondaryColor()
                // Same as secondaryColor: the !! in the master password colors makes the
                // confirmation field's uses compile as non-null, and a null here throws at the
                // first field.
                val tertiaryColor = themesHandler.getTertiaryColor()
                val impasseViewModel = viewModel<ImpasseViewModel>()
                // Only one profile per device is allowed beside testuser: createProfile adds one
                // only while testuser is the sole user in this list.
                impasseViewModel.getAllUsers(databaseFile)
                // collectAsState recomposes this function when the user list in uiState changes;
                // Submit hands createProfile whatever list the latest composition read.
                val users = impasseViewModel.uiState.collectAsState().value.allUsers

                // Text field description
                Text(
                    text = "New User",
                    color = Color.Gray
                )
                // Padding on an empty Spacer yields a 16dp vertical gap (8dp top plus 8dp bottom).
                Spacer(
                    modifier = Modifier.padding(
                        top = 8.dp,
                        bottom = 8.dp
                    )
                )

                // Main password input field for master password
                OutlinedTextField(
                    modifier = Modifier,
                    value = masterPassword,
                    onValueChange = {
                        masterPassword = it
                        textFieldInputIsError = false
                    },
                    enabled = true,
                    label = {
                        Text(text = "Master Password")
                    },
                    trailingIcon = {
                        IconButton(onClick = { passwordVisible = !passwordVisible }) {
                            // The icon shows the current state (an open eye while the text is
                            // visible), while the description names the action a tap will take.
                            Icon(
                                imageVector = if (passwordVisible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                                contentDescription = if (passwordVisible) "Hide password" else "Show password"
                            )
                        }
                    },
                    visualTransformation =
                        if (passwordVisible)
                            VisualTransformation.None
                        else
                            PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password
                        ),
                    singleLine = true,
                    shape = AbsoluteRoundedCornerShape(CornerSize(15.dp)),
                    colors = OutlinedTextFieldDefaults.colors(
                        cursorColor = tertiaryColor!!,
                        focusedBorderColor = tertiaryColor
                    )
                )

                // Confirmation password field for master password
                OutlinedTextField(
                    modifier = Modifier,
                    value = confirmingPassword,
                    onValueChange = { confirmingPassword = it },
                    enabled = true,
                    label = {
                        Text(text = "Confirm Password")
                    },
                    trailingIcon = {
                        IconButton(onClick = { confirmPasswordVisible = !confirmPasswordVisible }) {
                            // Mirrors the master password field's toggle but uses its own
                            // confirmPasswordVisible flag, so each field is revealed on its own.
                            Icon(
                                imageVector = if (confirmPasswordVisible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                                contentDescription = if (confirmPasswordVisible) "Hide password" else "Show password"
                            )
                        }
                    },
                    visualTransformation =
                        if (confirmPasswordVisible)
                            VisualTransformation.None
                        else
                            PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password
                    ),
                    singleLine = true,
                    shape = AbsoluteRoundedCornerShape(CornerSize(15.dp)),
                    colors = OutlinedTextFieldDefaults.colors(
                        cursorColor = tertiaryColor,
                        focusedBorderColor = tertiaryColor
                    )
                )

                // Help text in case the provided master password is not
                // strong enough
                if (textFieldInputIsError) {
                    // Shown only while textFieldInputIsError is true; typing in the master
                    // password field clears the flag and hides this text.
                    Text(
                        text = "1 uppercase, 1 lowercase letter, 1 special character,\n" +
                                "and minimum 8 characters is required",
                        modifier = Modifier
                            .padding(start = 16.dp),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.headlineSmall
                    )
                }

                // Help text in case the two passwords do not match
                if (!matchingPassword) {
                    // Shown while matchingPassword is false; editing either field does not reset
                    // that flag here.
                    Text(
                        text = "The passwords do not match",
                        modifier = Modifier
                            .padding(start = 16.dp),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.headlineSmall
                    )
                }

                // Driven by hasExistingProfileState, whose holder is passed to createProfile
                // together with the list of users.
                if (hasExistingProfile) {
                    Text(
                        text = "This device already has an existing profile",
                        modifier = Modifier
                            .padding(start = 16.dp),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.headlineSmall
                    )
                }

                // Same 16dp gap, between the messages and the buttons.
                Spacer(
                    modifier = Modifier.padding(
                        top = 8.dp,
                        bottom = 8.dp
                    )
                )

                // Back and Submit sit side by side; the 2dp end and start paddings add up to a 4dp
                // gap between them.
                Row(
                    modifier = Modifier,
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Button to navigate back to LoginActivity
                    Button(
                        onClick = {
                            try {
                                // LoginActivity is started without finish(), so this activity
                                // stays on the back stack below it.
                                val intent = Intent(this@NewProfileActivity, LoginActivity::class.java)
                                startActivity(intent)
                            } catch (e: Exception) {
                                // A failure to start the activity, such as it not being found, is
                                // logged and leaves the user on this screen.
                                Log.e(tag, "Unable to navigate to Login screen.", e)
                            }
                        },
                        modifier = Modifier
                            .padding(end = 2.dp),
                        enabled = true,
                        shape = ButtonDefaults.filledTonalShape,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = secondaryColor!!
                        ),
                        elevation = ButtonDefaults.buttonElevation(
                            pressedElevation = 5.dp
                        )
                    ) {
                        // Text-only Back button; its color comes from secondaryColor.
                        Text(text = "Back")
                    }

                    // Submit Button that returns user to LoginActivity
                    Button(
                        onClick = {
                            coroutineScope.launch {
                                // Runs on the main-thread scope with the state holders and context
                                // passed by reference; validation, user checks and feedback happen
                                // inside createProfile, not in this button.
                                createProfile(users, this@NewProfileActivity, databaseFile, hapticFeedback,
                                    masterPasswordState, confirmingPasswordState, textFieldInputIsErrorState,
                                    matchingPasswordState, hasExistingProfileState, context)
                            }
                        },
                        modifier = Modifier
                            .padding(start = 2.dp),
                        enabled = true,
                        shape = ButtonDefaults.filledTonalShape,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = secondaryColor
                        ),
                        elevation = ButtonDefaults.buttonElevation(
                            pressedElevation = 5.dp
                        )
                    ) {
                        // Submit does nothing itself beyond starting the coroutine above, and
                        // repeated taps each launch another createProfile call.
                        Text(text = "Submit")
                    }
                }
            }
        }
    }

    /**
     * Builds the Scaffold and reads selectedTheme from the view model, so a change of theme in
     * uiState recomposes the top bar.
     */
    @Composable
    fun NewAccountScreenTopBar(databaseFile: File, impasseViewModel: ImpasseViewModel) {
        // A separate ThemesPackageHandler from the one NewAccountFields creates; both read from
        // the same database file.
        val themesHandler = ThemesPackageHandler(databaseFile)
        val theme = impasseViewModel.uiState.collectAsState().value.selectedTheme

        // The Scaffold's padding is applied to the Box, which keeps the fields below the app bar
        // even though the window draws edge to edge.
        Scaffold(
            topBar = {
                // TopAppBar for this screen
                AppBar(
                    context = this@NewProfileActivity,
                    themesPackageHandler = themesHandler,
                    databaseHelper = databaseHelper,
                    databaseFile = databaseFile,
                    selectedTheme = theme,
                    className = localClassName,
                    applicationContext = applicationContext
                ).DisplayTopAppBar()
            }
        ) {padding ->
            Box(
                modifier = Modifier.padding(padding),
                contentAlignment = Alignment.TopStart
            ) {
                // The fields are composed inside the padded Box, aligned to its top start.
                NewAccountFields(databaseFile)
            }
        }
    }

    /**
     * Checks the displays when the activity stops, so that turning the screen off returns the user
     * to LoginActivity.
     */
    override fun onStop() {
        super.onStop()
        val displayManager = this.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // For example, if the screen is switched off on this screen, the default display reports
        // STATE_OFF and LoginActivity starts; pressing Home leaves displays on, so nothing starts.
        // startActivity runs once for each display that is off.
        for (display in displayManager.displays) {
            if (display.state == Display.STATE_OFF) {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
            }
        }
    }
}

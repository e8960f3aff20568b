/*
 * Gives an Android screen for saving a new password entry into an encrypted SQLite database file
 * named impasse.db. In onCreate the activity registers itself with the shared navigation stack,
 * prepares the database on a main-thread coroutine, and sets Compose content that reaches
 * AddPasswordTopBarAndFields, which wraps AddPasswordFields in a Scaffold with app bars. On
 * submit, the form checks that every field is filled and that no stored entry has the same
 * description, then writes through DatabaseHelper and reloads the view model's password list. The
 * same coroutineScope serves onCreate and every submit, and onDestroy cancels it.
 */
package com.brasazo.impasse

import android.content.Context
import android.content.Intent
import android.database.SQLException
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.util.Log
import android.view.Display
import android.widget.Toast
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.AbsoluteRoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every database call here receives the databaseFile resolved in onCreate, and every write also
 * receives the session master password.
 */
class AddPasswordsActivity : AppCompatActivity() {

    /**
     * Log tag for every error this activity writes.
     */
    val tag: String = "AddPasswordActivity"
    val sessionManager = SessionManager.getInstance()
    val databaseHelper = DatabaseHelper()
    /**
     * Coroutines launched here run on the main dispatcher, so writes to Compose state from inside
     * them happen on the UI thread, and a SupervisorJob is not used, so one failed child would
     * cancel the scope.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * Shared stack of activity classes: onCreate pushes onto it and onBackPressed reads and pops
     * it.
     */
    private val navigationManager = NavigationManager.instance

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Zero for both animations turns off the enter and exit transition for this screen.
        overridePendingTransition(0, 0)
        // Content draws behind the system bars, and the Scaffold's innerPadding keeps the form
        // clear of them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Resolves the path inside the app's database directory; the file itself is not required
        // to exist yet.
        val databaseFile: File = this.getDatabasePath("impasse.db")
        // The sqlcipher native library is loaded before the coroutine below first touches the
        // database.
        System.loadLibrary("sqlcipher")
        // Pushes this screen so a later back press from another screen can return here.
        navigationManager.addToActivityBackStack(AddPasswordsActivity::class.java)

        // The order matters: onCreate prepares the database before the two update calls use it. A
        // missing master password makes the !! throw, which the catch below logs in the same way
        // as a database failure.
        coroutineScope.launch {
            try {
                databaseHelper.onCreate(databaseFile)
                databaseHelper.updateImpasseUser(databaseFile, sessionManager.getSessionMasterPassword()!!)
                databaseHelper.updateCategoryAndThemeUser(databaseFile, sessionManager.getSessionMasterPassword()!!)
            } catch (e: Exception) {
                Log.e(tag, "Unable to access database to perform onCreate function.", e)
            }
        }

        setContent {
            // The value returned for this file and activity is invoked inside composition to
            // produce the themed screen.
            AddPasswordsThemeContent(databaseFile, this).invoke()
        }
    }

    @Composable
    fun DisplayAddPasswordScreen(databaseFile: File, viewModel: ImpasseViewModel) {
        AddPasswordTopBarAndFields(databaseFile, viewModel)
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun AddPasswordFields(databaseFile: File, viewModel: ImpasseViewModel) {
        val focusManager: FocusManager = LocalFocusManager.current
        val context: Context = LocalContext.current
        var expandedCategoryMenu by remember { mutableStateOf(false) }
        // Plain remember, unlike the text fields below, so the chosen category is lost on a
        // configuration change while description, username and password are kept.
        var selectedCategoryOption by remember { mutableStateOf("") }
        // Receives a copy of selectedCategoryOption only once a submit passes the empty-field
        // check, and that copy is the value written.
        var category by rememberSaveable { mutableStateOf("") }
        var description by rememberSaveable { mutableStateOf("") }
        var userName by rememberSaveable { mutableStateOf("") }
        var password by rememberSaveable { mutableStateOf("") }
        // Set only by the empty-field check; typing in any text field resets it, but picking a
        // category does not.
        var textFieldInputIsError by rememberSaveable { mutableStateOf(false) }
        var passwordVisible by remember { mutableStateOf(false) }
        var errorOnSubmission by remember { mutableStateOf(false) }
        var isExistingPassword by rememberSaveable { mutableStateOf(false) }
        // Built again on every recomposition of this function, so both colours are read afresh
        // each time.
        val themesPackageHandler = ThemesPackageHandler(databaseFile)
        val secondaryColor: Color? = themesPackageHandler.getSecondaryColor()
        val tertiaryColor: Color? = themesPackageHandler.getTertiaryColor()

        // Each new uiState recomposes the form, so the dropdown and the duplicate check use the
        // latest categories and passwords.
        val uiState by viewModel.uiState.collectAsState()
        val fetchedCategories = uiState.allCategories
        val fetchedPasswords = uiState.allPasswords

        Row(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .clickable { focusManager.clearFocus() },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val icon = if (expandedCategoryMenu) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown

                Text(text = stringResource(R.string.add_password), color = if (isSystemInDarkTheme()) Color.White else Color.DarkGray)
                Spacer(modifier = Modifier.padding(top = 8.dp, bottom = 8.dp))

                // Toggles on each anchor tap, so a second tap closes the menu.
                ExposedDropdownMenuBox(expanded = expandedCategoryMenu, onExpandedChange = { expandedCategoryMenu = !expandedCategoryMenu }) {
                    // Read-only: its value changes only through the menu item clicks below, never
                    // by typing. Any of the three error flags outlines every field, not just the
                    // faulty one.
                    OutlinedTextField(
                        value = selectedCategoryOption,
                        onValueChange = { selectedCategoryOption = it },
                        readOnly = true,
                        modifier = Modifier.menuAnchor(),
                        isError = textFieldInputIsError || errorOnSubmission || isExistingPassword,
                        trailingIcon = { Icon(imageVector = icon, contentDescription = null) }
                    )
                    ExposedDropdownMenu(expanded = expandedCategoryMenu, onDismissRequest = { expandedCategoryMenu = false }) {
                        fetchedCategories.forEach { categoryOption ->
                            DropdownMenuItem(
                                text = { Text(text = categoryOption) },
                                onClick = {
                                    selectedCategoryOption = categoryOption
                                    expandedCategoryMenu = false
                                }
                            )
                        }
                    }
                }

                // Editing clears only the empty-field error; the submission and duplicate errors
                // stay shown until the next submit.
                OutlinedTextField(
                    value = description,
                    onValueChange = {
                        description = it
                        textFieldInputIsError = false
                    },
                    singleLine = true,
                    label = { Text(text = "Description") },
                    isError = textFieldInputIsError || errorOnSubmission || isExistingPassword,
                    shape = AbsoluteRoundedCornerShape(15.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        cursorColor = tertiaryColor!!,
                        focusedBorderColor = tertiaryColor
                    )
                )

                OutlinedTextField(
                    value = userName,
                    onValueChange = {
                        userName = it
                        textFieldInputIsError = false
                    },
                    singleLine = true,
                    label = { Text(text = "Username") },
                    isError = textFieldInputIsError || errorOnSubmission || isExistingPassword,
                    shape = AbsoluteRoundedCornerShape(15.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        cursorColor = tertiaryColor,
                        focusedBorderColor = tertiaryColor
                    )
                )

                OutlinedTextField(
                    value = password,
                    onValueChange = {
                        password = it
                        textFieldInputIsError = false
                    },
                    singleLine = true,
                    label = { Text(text = "Password") },
                    trailingIcon = {
                        IconButton(onClick = { passwordVisible = !passwordVisible }) {
                            Icon(
                                imageVector = if (passwordVisible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                                contentDescription = null
                            )
                        }
                    },
                    isError = textFieldInputIsError || errorOnSubmission || isExistingPassword,
                    visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    shape = AbsoluteRoundedCornerShape(15.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        cursorColor = tertiaryColor,
                        focusedBorderColor = tertiaryColor,
                        focusedLabelColor = tertiaryColor
                    )
                )

                // This message is driven by the empty-field flag, so it appears when any of the
                // four inputs is blank.
                if(textFieldInputIsError) {
                    Text(text = "Wrong password", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.headlineSmall, modifier = Modifier.padding(start = 16.dp))
                }

                if(errorOnSubmission) {
                    Text(text = "There was an error on password submission please retry", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.headlineSmall, modifier = Modifier.padding(start = 16.dp))
                }

                if(isExistingPassword) {
                    Text(text = "A password already exists for this record", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.headlineSmall, modifier = Modifier.padding(start = 16.dp))
                }

                Spacer(modifier = Modifier.padding(top = 8.dp, bottom = 8.dp))

                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {

                    // Clears the four inputs but leaves all error flags and the category copy as
                    // they were.
                    Button(
                        onClick = {
                            selectedCategoryOption = ""
                            description = ""
                            userName = ""
                            password = ""
                        },
                        modifier = Modifier.padding(end = 2.dp),
                        shape = ButtonDefaults.filledTonalShape,
                        colors = ButtonDefaults.buttonColors(containerColor = secondaryColor!!),
                        elevation = ButtonDefaults.buttonElevation(pressedElevation = 5.dp)
                    ) {
                        Text(text = "Clear")
                    }

                    // Runs the whole submit inside coroutineScope, so each tap is its own
                    // coroutine and two quick taps can both pass the checks.
                    Button(
                        onClick = {
                            coroutineScope.launch {
                                // For example, a blank username sets the error and returns before
                                // any database call.
                                if (selectedCategoryOption.isEmpty() || description.isEmpty() || userName.isEmpty() || password.isEmpty()) {
                                    textFieldInputIsError = true
                                    return@launch
                                }
                                category = selectedCategoryOption
                                // Compares descriptions only, exactly and case-sensitively,
                                // against the list captured when this form last recomposed. For
                                // example, a stored "Email" blocks "Email" but not "email", and
                                // two entries may share a username.
                                isExistingPassword = fetchedPasswords.any { it.description == description }
                                if (isExistingPassword) {
                                    return@launch
                                }
                                // Any failure, whether a negative row id, a missing master
                                // password or an exception from createPassword, lands in the catch
                                // and sets errorOnSubmission. A successful save clears that flag
                                // but leaves the inputs filled.
                                try {
                                    // A row id below zero is an insert that failed.
                                    if (databaseHelper.createPassword(databaseFile, category, description, userName, password, sessionManager.getSessionMasterPassword()!!) < 0)
                                        throw SQLException("Password not stored")
                                    errorOnSubmission = false
                                    Toast.makeText(context, "Password saved", Toast.LENGTH_SHORT).show()
                                    // Reloaded so the next submit's duplicate check sees this entry.
                                    viewModel.getAllStoredPasswords(databaseFile)
                                } catch (e: Exception) {
                                    // Stays true until a later submit succeeds, because editing
                                    // the fields does not reset it.
                                    errorOnSubmission = true
                                    Log.e(tag, "Unable to submit password.", e)
                                }
                            }
                        },
                        modifier = Modifier.padding(start = 2.dp),
                        shape = ButtonDefaults.filledTonalShape,
                        colors = ButtonDefaults.buttonColors(containerColor = secondaryColor),
                        elevation = ButtonDefaults.buttonElevation(pressedElevation = 5.dp)
                    ) {
                        Text(text = "Submit")
                    }
                }

                Spacer(modifier = Modifier.padding(top = 8.dp, bottom = 8.dp))

                // Empties only the password field and keeps category, description and username.
                Button(
                    onClick = { password = "" },
                    modifier = Modifier
                        .padding(end = 2.dp)
                        .size(220.dp, 36.dp),
                    shape = ButtonDefaults.filledTonalShape,
                    colors = ButtonDefaults.buttonColors(containerColor = secondaryColor!!),
                    elevation = ButtonDefaults.buttonElevation(pressedElevation = 5.dp)
                ) {
                    Text(text = "Clear Password")
                }
            }
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun AddPasswordTopBarAndFields(databaseFile: File, impasseViewModel: ImpasseViewModel) {
        val themesPackageHandler = ThemesPackageHandler(databaseFile)
        val selectedTheme = impasseViewModel.uiState.collectAsState().value.selectedTheme
        Scaffold(
            topBar = {
                AppBar(this@AddPasswordsActivity, themesPackageHandler, databaseHelper, databaseFile, selectedTheme, localClassName, applicationContext).DisplayTopAppBar()
            },
            bottomBar = {
                AppBar(this@AddPasswordsActivity, themesPackageHandler, databaseHelper, databaseFile, selectedTheme, localClassName, applicationContext).DisplayBottomBar()
            }
        ) { innerPadding ->
            Box(modifier = Modifier.padding(innerPadding)) {
                // The innerPadding from the Scaffold keeps the form between the two bars.
                AddPasswordFields(databaseFile, impasseViewModel)
            }
        }
    }

    /** Work launched from this screen ends with it. */
    override fun onDestroy() {
        super.onDestroy()
        // After this a launch on the same scope no longer runs, so submits cannot start once the
        // activity is destroyed.
        coroutineScope.cancel()
    }

    override fun onStop() {
        super.onStop()
        // Return to the login screen once a display has been switched off
        val dm = getSystemService(DISPLAY_SERVICE) as DisplayManager
        // Checked on every stop. One LoginActivity is started for each display found off, so two
        // displays that are off start it twice.
        for (display in dm.displays) {
            if (display.state == Display.STATE_OFF) {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
    }

    override fun onBackPressed() {
        // super handles the default back action first; the code below then opens the previous
        // screen only if the stack holds one.
        super.onBackPressed()
        // The previous entry is read before the pop, so the stack is changed only when a target
        // exists.
        val prev = navigationManager.getPreviousActivityFromStack()
        if (prev != null) {
            startActivity(Intent(this, prev))
            navigationManager.removeFromActivityBackStack()
        }
    }
}

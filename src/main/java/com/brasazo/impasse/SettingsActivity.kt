/*
 * Shows a Compose settings screen with rows to delete stored passwords, export or import them
 * through the system document picker, and log out. onCreate puts this activity on the
 * NavigationManager back stack, runs DatabaseHelper.onCreate for impasse.db in coroutineScope, and
 * then sets the Compose content. The export and import rows send a picker Intent with request code
 * 200 or 100. onActivityResult sends the returned Intent to exportPasswordsToFile or
 * importPasswordsFromFile in coroutineScope. onStop opens LoginActivity when a display reports
 * that it is off, and onBackPressed reopens the previous activity from the NavigationManager
 * stack.
 */
package com.brasazo.impasse

import androidx.compose.material3.ExperimentalMaterial3Api
import android.app.Activity
import android.content.Intent
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.core.view.WindowCompat
import com.brasazo.impasse.ui.theme.ImPasseTheme
import java.io.File
import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsActivity : AppCompatActivity() {
    /**
     * Assigned at the start of onCreate; reading it before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var databaseFile: File
    val tag = "SettingsActivity"
    val sessionManager = SessionManager.getInstance()
    val databaseHelper = DatabaseHelper()
    /**
     * Coroutines launched here start on the main thread. The parent is a plain Job, not a
     * SupervisorJob, so an uncaught exception in one child cancels the whole scope, and later
     * launches in it do not run.
     */
    val coroutineScope = CoroutineScope(Job() + Dispatchers.Main)
    private val navigationManager: NavigationManager = NavigationManager.instance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing 0 for both animations makes the activity appear with no transition.
        overridePendingTransition(0, 0)
        // Lets the content draw behind the system bars; the Scaffold's inner padding below keeps
        // the fields clear of the app bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Get database file
        databaseFile = getDatabasePath("impasse.db")
        // The library is loaded at once, before onCreate returns. The launch below is only
        // dispatched to the main queue, so it runs later, after the library is available.
        System.loadLibrary("sqlcipher")

        // Recording this activity lets onBackPressed in a later activity find its way back here.
        navigationManager.addToActivityBackStack(SettingsActivity::class.java)

        // A failure here is only logged, and the settings screen is still shown.
        coroutineScope.launch {
            try {
                databaseHelper.onCreate(databaseFile)
            } catch (e: Exception) {
                Log.e(tag, "Unable to access database to perform onCreate function.", e)
            }
        }

        setContent {
            ImPasseTheme(darkTheme = isSystemInDarkTheme()) {
                // SettingsActivityOnCreateLambda returns a composable lambda, which the trailing
                // () calls at once inside the theme.
                SettingsActivityOnCreateLambda(this)()
            }
        }

    }

    @Composable
    fun DisplaySettingsScreen(databaseFile: File, impasseViewModel: ImpasseViewModel) {

        // Only forwards its arguments; it adds no state or layout of its own.
        SettingsTopBarAndFields(databaseFile, impasseViewModel)
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun SettingsFields(databaseFile: File) {
        val context = LocalContext.current
        val focus = LocalFocusManager.current
        val haptic = LocalHapticFeedback.current

        // The clickable comes before verticalScroll, so a tap on empty space in the column clears
        // keyboard focus from any text field.
        val settingsFieldsModifier =
            Modifier
                .clickable(
                    onClick = ClearFocusAction(focus)
                )
                .verticalScroll(rememberScrollState())
                .fillMaxSize()


        Column(settingsFieldsModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {


            // Gets the same singleton as the sessionManager property; the logout handler and the
            // dialog use this local copy.
            val sessionManager = SessionManager.getInstance()
            // remember keeps the value across recompositions but not across a configuration
            // change, so a rotation closes an open dialog.
            val showDialog = remember { mutableStateOf(false) }
            val deleteText: String = stringResource(R.string.settings_delete_passwords)
            val logoutText: String = stringResource(R.string.settings_logout)
            // Starts as "Reset Database", and the delete click can change it before the dialog
            // reads it.
            val eventName = remember { mutableStateOf("Reset Database") }
            val isDarkMode: Boolean = isSystemInDarkTheme()
            val themesHandler = ThemesPackageHandler(databaseFile)
            val secondaryColor = themesHandler.getSecondaryColor()


        // The dialog stays in the composition only while showDialog is true. Both showDialog and
        // eventName are handed to SettingsFieldsDeleteClick and SettingsFieldsDialogSurface.
        if (showDialog.value) {
            // DismissAlertDialogGetter returns a lambda that is called at once, so a back press or
            // a tap outside changes showDialog and removes the dialog.
            AlertDialog(onDismissRequest = {
                DismissAlertDialogGetter(showDialog)()
            }, properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true),
            content = {
                SettingsFieldsDialogSurface(
                    eventName,
                    secondaryColor!!,
                    showDialog,
                    this@SettingsActivity,
                    databaseFile,
                    sessionManager,
                    haptic,
                    context
                )()
            })
        }

        // Adds 8dp above and 8dp below, 16dp of vertical space before the first row.
        Spacer(Modifier.padding(top=8.dp, bottom=8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                painter = painterResource(R.drawable.baseline_delete_24),
                contentDescription = "Delete Password",
                modifier = Modifier
                    .size(50.dp)
                    .padding(start = 10.dp, end = 10.dp)
            )
                // The click passes the character offset it receives into the handler built by
                // SettingsFieldsDeleteClick, which receives the same state holders as the dialog.
                ClickableText(
                    text = AnnotatedString(deleteText),
                    style = TextStyle(
                        color = if (isDarkMode) Color.White else Color.DarkGray,
                        fontSize = 20.sp
                    ),
                    onClick = {
                        SettingsFieldsDeleteClick(showDialog, eventName)(it)
                    })
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    painter = painterResource(R.drawable.baseline_file_download_24),
                    contentDescription = "File Download",
                    modifier = Modifier
                        .size(50.dp)
                        .padding(start = 10.dp, end = 10.dp)
                )
                val resultText = AnnotatedString("Export Passwords")
                ClickableText(
                    text = resultText,
                    style = TextStyle(
                        color = if (isDarkMode) Color.White else Color.DarkGray,
                        fontSize = 20.sp
                    ),
                    onClick = {
                        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                            addCategory(Intent.CATEGORY_OPENABLE)
                            type = "text/csv"
                            // Only a suggested name; the user can change it in the picker.
                            putExtra(Intent.EXTRA_TITLE, "impasse.csv")
                            putExtra(DocumentsContract.EXTRA_INITIAL_URI, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toURI())
                        }

                        startActivityForResult(intent, 200)
                    }
                )
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    painter = painterResource(R.drawable.baseline_file_upload_24),
                    contentDescription = "File Download",
                    modifier = Modifier
                        .size(50.dp)
                        .padding(start = 10.dp, end = 10.dp)
                )
                val resultText = AnnotatedString("Import Passwords")
                ClickableText(text = resultText,
                    style = TextStyle(
                        color = if (isDarkMode) Color.White else Color.DarkGray,
                        fontSize = 20.sp
                    ),
                    onClick = {
                        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                            addCategory(Intent.CATEGORY_OPENABLE)
                            // Any MIME type can be picked, so CSV files that the provider labels
                            // with another type can still be selected.
                            type = "*/*"
                            putExtra(DocumentsContract.EXTRA_INITIAL_URI, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toURI())

                        }

                        startActivityForResult(intent, 100)
                    })
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(painter = painterResource(R.drawable.baseline_logout_24),
                    contentDescription = "Logout",
                    modifier = Modifier
                        .size(50.dp)
                        .padding(start = 10.dp, end = 10.dp)
                )
                ClickableText(
                    text = AnnotatedString(logoutText),
                    style = TextStyle(
                        color = if(isDarkMode) Color.White else Color.DarkGray,
                        fontSize = 20.sp
                    ),
                    onClick = {
                        // Launch login activity
                        val loginIntent =
                            Intent(this@SettingsActivity, LoginActivity::class.java)
                        startActivity(loginIntent)

                        // Removing user name/master password values from session
                        sessionManager.setSessionUserName("")
                        sessionManager.setSessionMasterPassword("")

                        Toast.makeText(context, "Logged out", Toast.LENGTH_SHORT).show()
                    }
                )
            }
        }
    }

    @Composable
    fun SettingsTopBarAndFields(databaseFile: File, impasseViewModel: ImpasseViewModel) {

        val themesPackageHandler = ThemesPackageHandler(databaseFile)
        // collectAsState recomposes this screen each time uiState emits, and the new selectedTheme
        // then reaches both bars.
        val uiState = impasseViewModel.uiState.collectAsState()
        val selectedTheme = uiState.value.selectedTheme

        // The top and bottom bars are two separate AppBar objects built from the same arguments.
        Scaffold(
            topBar = {
                AppBar(
                    this,
                    themesPackageHandler,
                    databaseHelper,
                    databaseFile,
                    selectedTheme,
                    this.localClassName,
                    this.applicationContext
                ).DisplayTopAppBar()
            },

            bottomBar = { AppBar(
                this,
                themesPackageHandler,
                databaseHelper,
                databaseFile,
                selectedTheme,
                this.localClassName,
                this.applicationContext
            ).DisplayBottomBar() }
        ) {
                // innerpadding reserves the space taken by the two bars, so the fields are not
                // drawn underneath them.
                innerpadding ->

                Box(modifier = Modifier.padding(innerpadding), contentAlignment = Alignment.TopStart
                ) { SettingsFields(databaseFile) }

        }
    }

    /**
     * Moves the write to the IO dispatcher and returns the Boolean from writeCsvRecords; the
     * caller suspends until the write has finished.
     */
    suspend fun extractToCSV(recordsList: ArrayList<List<String>>, bufferedWriter: OutputStream): Boolean {
        return withContext(Dispatchers.IO) {
            writeCsvRecords(recordsList, bufferedWriter)
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The resolver comes from the application context, so it stays usable after this activity
        // goes away.
        val resolver = this.applicationContext.contentResolver
        // A new empty list is made for every result and filled by importPasswordsFromFile. Rows
        // from earlier imports are never carried over.
        val records: ArrayList<List<String>> = ArrayList()

        // Both the request code and RESULT_OK must match; a cancelled picker returns
        // RESULT_CANCELED and nothing happens. data is passed on as is, even if it is null.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            coroutineScope.launch {
                importPasswordsFromFile(data, resolver, records)
            }
        }

        else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // Request code 200 comes from the export row's ACTION_CREATE_DOCUMENT Intent.
            coroutineScope.launch {
                exportPasswordsToFile(data, resolver)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        val displayManager =
            (getSystemService(DISPLAY_SERVICE) as DisplayManager)
        // Every display the system knows of is checked; LoginActivity is started once for each
        // display whose state is STATE_OFF.
        val displays = displayManager.displays
        for (display in displays) {
            // Turning the screen off while this activity is visible forces a new login. Leaving
            // the activity with the screen still on does not.
            if (display.state == Display.STATE_OFF) {
                val intent = Intent(this,
                    LoginActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun onBackPressed() {
        // The default handling finishes this activity first; the code below then opens the
        // previous one.
        super.onBackPressed()

        val prevActivity = navigationManager.getPreviousActivityFromStack()

        // When the stack has nothing earlier, only the default back handling runs.
        if (prevActivity != null) {
            startActivity(Intent(this, prevActivity))
            // The entry is removed only after the previous activity has been started.
            navigationManager.removeFromActivityBackStack()
        }
    }
}

/*
 * Shows the user's stored passwords as a searchable list, inside a themed scaffold with a top bar
 * and a bottom bar. onCreate records the activity with the navigation manager, loads the SQLCipher
 * native library, starts database setup on a main-thread coroutine and then sets the Compose
 * content. Rendering runs DisplayViewPasswordScreen, then ViewPasswordsTopBarAndFields, then
 * ViewPasswordFields, which picks the list from the view model's UI state or from a database
 * search keyed by the session master password. The two color helpers give list cards colors that
 * alternate by index, and onStop and onBackPressed handle sending the user to login and moving
 * back through the recorded activities.
 */
package com.brasazo.impasse

import kotlin.jvm.internal.Ref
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.AbsoluteRoundedCornerShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File

class ViewPasswordsActivity : AppCompatActivity() {

    /**
     * Log tag passed to both Log.e calls in this activity.
     */
    val tag = "ViewPasswordActivity"
    val sessionManager = SessionManager.getInstance()
    val databaseHelper = DatabaseHelper()
    /**
     * The job is tied to the main dispatcher, so coroutines launched here run on the UI thread.
     */
    val coroutineScope = CoroutineScope(Job() + Dispatchers.Main)
    private val navigationManager  = NavigationManager.instance

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)

        // Zero animation resources turn off the transition when this activity opens.
        overridePendingTransition(0, 0)
        // Lets content draw behind the system bars; the Scaffold's innerPadding keeps the list
        // clear of them.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Registers this activity on the navigation manager's stack, which onBackPressed later
        // reads and pops.
        navigationManager.addToActivityBackStack(ViewPasswordsActivity::class.java)

        val databaseFile = getDatabasePath("impasse.db")
        // The native SQLCipher library must be loaded before any database call, including the
        // searches run during composition.
        System.loadLibrary("sqlcipher")

        // Dispatchers.Main posts the block to the main looper, so database setup runs after
        // onCreate returns and after setContent has been called.
        coroutineScope.launch {
            try {
                databaseHelper.onCreate(databaseFile)
            } catch (e: Exception) {
                Log.e(tag, "Unable to access database to perform onCreate function.", e)
            }
        }

        setContent {
            // ThemeContent returns a composable lambda, which is invoked here to render the themed
            // screen.
            ThemeContent(databaseFile, this)()
        }

    }

    @Composable
    fun DisplayViewPasswordScreen(databaseFile: File, viewModel: ImpasseViewModel){

        ViewPasswordsTopBarAndFields(databaseFile, viewModel)
    }

    @Composable
    private fun ViewPasswordFields(
        databaseFile: File,
        impasseViewModel: ImpasseViewModel
    ){

        val context = LocalContext.current
        val clipboardManager = LocalClipboardManager.current
        val focusManager = LocalFocusManager.current

        // These dialog state holders are created here and passed down to PasswordListItems, which
        // receives all of them.
        val openDialogWindow = remember { mutableStateOf(false) }

        val passPassword = remember { mutableStateOf("") }
        val description = remember { mutableStateOf("") }
        val passUserName = remember { mutableStateOf("") }
        val category = remember { mutableStateOf("") }

        var isPasswordDialogEditable = false

        val lazyListState = rememberLazyListState()

        // Starts as an empty remembered list and is reassigned on every composition; if the try
        // block below throws before that assignment, the column shows no entries.
        var filteredPasswords: List<Password> = remember { ArrayList<Password>() }

        // True means search mode: typed text filters the list. False means list mode: the text is
        // ignored.
        val searchBarEnabled = remember { mutableStateOf(true) }
        // rememberSaveable keeps the typed query across configuration changes, unlike the plain
        // remember holders above.
        val searchText = rememberSaveable {  mutableStateOf("") }
        val haptic = LocalHapticFeedback.current

        // Set by the launching intent; it defaults to false, which shows all passwords.
        val categoryOnlyPasswords = intent.getBooleanExtra("categoryViewOnly", false)

        val themesPackageHandler = ThemesPackageHandler(databaseFile)

        val thirdColor = themesPackageHandler.getTertiaryColor()

        // collectAsState makes this composable recompose whenever the view model emits a new UI
        // state.
        val uiState by impasseViewModel.uiState.collectAsState()

        val selectedTheme: String = uiState.selectedTheme

        val categoryList = uiState.allCategories

        var storedPasswords: List<Password> = uiState.allPasswords

        val categoryStoredPasswords: List<Password> = uiState.categoriedStoredPasswords


        // Sources are checked in order: a database search when search mode is on and the text is
        // non-empty, then the category subset, then all passwords. For example, typing "gmail"
        // sends "GMAIL" as all three search terms. If no session master password is set, the !!
        // throws, the exception is logged and no list is assigned.
        try {

            if (searchBarEnabled.value && searchText.value != "") {
                storedPasswords = databaseHelper.searchPasswords(
                    databaseFile,
                    searchText.value.uppercase(),
                    searchText.value.uppercase(),
                    searchText.value.uppercase(),
                    sessionManager.getSessionMasterPassword()!!
                )
            } else if (categoryOnlyPasswords) {
                storedPasswords = categoryStoredPasswords
            }

            filteredPasswords = storedPasswords


            if (filteredPasswords.isNotEmpty() && searchBarEnabled.value){
                if (searchText.value != ""){
                    databaseHelper.searchPasswords(databaseFile, searchText.value.uppercase(), searchText.value.uppercase(), searchText.value.uppercase(),sessionManager.getSessionMasterPassword()!!)
                }
            }

        }catch (e: Exception){
            Log.e(tag, "Unable to access database to retrieve a list of all passwords.", e)
        }

        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Tapping anywhere in the row clears focus, which dismisses the keyboard.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        focusManager.clearFocus()
                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment =	Alignment.CenterVertically
            ){
                OutlinedTextField(
                    value = searchText.value,
                    onValueChange = { searchText.value = it },
                    modifier = Modifier
                        .padding(top = 10.dp, bottom = 10.dp),
                    enabled = true,
                    readOnly = false,
                    label = { Text(text = "Search") },
                    trailingIcon = {
                        if (searchBarEnabled.value) {
                            IconButton(onClick = {searchBarEnabled.value = !searchBarEnabled.value}){
                                Icon(Icons.Filled.List, contentDescription = null)
                            }
                        } else {
                            IconButton(onClick = {searchBarEnabled.value = !searchBarEnabled.value}){
                                Icon(Icons.Filled.Search,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .semantics { contentDescription = "searchButton" })
                            }
                        }

                    },
                    singleLine = true,
                    shape = AbsoluteRoundedCornerShape(CornerSize(15.dp)),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = thirdColor!!,
                        cursorColor = thirdColor,
                    ),
                )
            }

            LazyColumn(
                modifier = Modifier.clickable {
                    focusManager.clearFocus()
                },
                state = lazyListState,
            ){

                // PasswordListItems returns a lambda that is invoked with this LazyColumn's scope.
                // The list and the editable flag are wrapped in new Ref boxes on each composition.
                PasswordListItems(
                    Ref.ObjectRef(),
                    this@ViewPasswordsActivity,
                    databaseFile,
                    Ref.ObjectRef<List<Password>>().apply { element = filteredPasswords },
                    haptic,
                    Ref.BooleanRef().apply { element = isPasswordDialogEditable },
                    category,
                    description,
                    passUserName,
                    passPassword,
                    openDialogWindow,
                    selectedTheme,
                    categoryList,
                    clipboardManager,
                    context
                )(this)
            }
        }
    }


    @Composable
    fun ViewPasswordsTopBarAndFields(databaseFile: File, impasseViewModel: ImpasseViewModel) {

        val themesPackageHandler = ThemesPackageHandler(databaseFile)

        val uiState by impasseViewModel.uiState.collectAsState()

        val selectedTheme: String = uiState.selectedTheme

        // Two AppBar instances are built with the same arguments, one for the top bar and one for
        // the bottom bar.
        Scaffold(
            topBar = {
                AppBar(this, themesPackageHandler, databaseHelper, databaseFile, selectedTheme, localClassName, applicationContext ).DisplayTopAppBar()
            },
            bottomBar = {
                AppBar(this, themesPackageHandler, databaseHelper, databaseFile, selectedTheme, localClassName, applicationContext ).DisplayBottomBar()
            }
        ) { innerPadding ->
            Box(modifier = Modifier.padding(innerPadding)) {
                ViewPasswordFields(databaseFile, impasseViewModel)
            }

        }
    }


    /**
     * Builds one color per password, in list order: fourth for even indexes and fifth for odd
     * ones. For example, three passwords give [fourth, fifth, fourth]. A null theme color makes !!
     * throw.
     */
    fun passwordCardColorConverter(databaseFile: File, filteredPasswords: List<Password>): ArrayList<Color>{

        val customThemesHandler = ThemesPackageHandler(databaseFile)

        val fourthColor = customThemesHandler.getFourthColor()
        val fifthColor = customThemesHandler.getFifthColor()
        val passwordCardColorList: ArrayList<Color> = ArrayList()

        var count = 0

        filteredPasswords.forEach { _ ->
            if (count % 2 == 0) {
                passwordCardColorList.add(fourthColor!!)
            } else {
                passwordCardColorList.add(fifthColor!!)
            }

            count++
        }



        return passwordCardColorList
    }


    /**
     * Uses the same parity rule as passwordCardColorConverter, so index 0 gets Black text on the
     * fourth color and index 1 gets White text on the fifth.
     */
    fun passwordCardTextColorConverter(count: Int): Color {

        val passwordCardTextColor: Color =
            if (count % 2 == 0) {
                Color.Black
            } else {
                Color.White
            }

        return passwordCardTextColor
    }


    override fun onStop() {

        super.onStop()

        // When the activity stops because the screen turned off, a display reports STATE_OFF and
        // the user is sent to LoginActivity. A stop caused by switching apps leaves the displays
        // on, so no login is forced.
        val displayManager = getSystemService(Context.DISPLAY_SERVICE) as DisplayManager

        for (display in displayManager.displays) {

            if (display.state == Display.STATE_OFF) {
                val loginIntent = Intent(this, LoginActivity::class.java)
                startActivity(loginIntent)
            }
        }
    }

    override fun onBackPressed() {
        // super runs the default back handling first. The previous activity is then started
        // explicitly and the top entry is popped; if the stack returns null, nothing more is
        // started.
        super.onBackPressed()

        val previousActivity = navigationManager.getPreviousActivityFromStack()

        if (previousActivity != null) {
            val intent = Intent(this, previousActivity)
            startActivity(intent)
            navigationManager.removeFromActivityBackStack()
        }

    }

}

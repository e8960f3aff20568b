package com.brasazo.impasse

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ThemeSelectionActivity: AppCompatActivity() {

    // Control logging messages
    val tag = "ThemeSelectionActivity"

    val sessionManager = SessionManager.getInstance()
    /**
     * The list order sets the grid order, filling two columns per row. getAdaptedScreenHeight
     * treats six entries as its baseline. Names must be unique because items locate their index
     * with indexOf, which returns the first match.
     */
    val themes = listOf("Default", "Nature", "Princess", "Nautical", "Seascape", "Sunshine")
    /**
     * Each icon sits at the same index as its theme name in themes, so both lists must change
     * together.
     */
    val themeIcons = listOf(R.drawable.defaulttheme, R.drawable.naturetheme, R.drawable.princesstheme,
                                    R.drawable.nauticaltheme, R.drawable.seascapetheme, R.drawable.sunshinetheme)
    val databaseHelper = DatabaseHelper()

    // Coroutine scope for asynchronous operations
    val coroutineScope = CoroutineScope(Job() + Dispatchers.Main)

    // Obtain the singleton instance of NavigationManager
    private val navigationManager = NavigationManager.instance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Disable the activity transition animation.
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)

        // Let the content draw behind the system bars.
        @Suppress("DEPRECATION")
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Retrieve database from internal storage
        val databaseFile = getDatabasePath("impasse.db")

        // Load the native library required for SQLCipher
        System.loadLibrary("sqlcipher")

        // This runs on every onCreate, including recreation after a configuration change, before
        // the database job or content is set up.
        navigationManager.addToActivityBackStack(ThemeSelectionActivity::class.java)

        // Prepare the database in the background.
        coroutineScope.launch {
            // The scope uses Dispatchers.Main, so this database work runs on the UI thread.
            // setContent below does not wait for this job, so the first composition can happen
            // before it finishes. A failure is only logged and the screen is still shown.
            try {
                databaseHelper.onCreate(databaseFile)
            } catch (e: Exception) {
                Log.e(tag, "Unable to access database to perform onCreate function.", e)
            }
        }

        // The activity passes itself as the context, so composables below can start activities
        // from it.
        setContent {
            ThemeSelectionContent(databaseFile = databaseFile, activity = this)()
        }
    }

    @Composable
    fun DisplayThemeSelectionScreen(databaseFile: File, viewModel: ImpasseViewModel) {
        // Display the app bar and fields of theme selection screen.
        ThemeSelectionTopBarAndFields(databaseFile = databaseFile, impasseViewModel = viewModel)
    }

    /**
     * The grid height comes from getAdaptedScreenHeight rather than the content size, because it
     * sits inside a vertically scrolling Box.
     */
    @Composable
    fun ThemeSelectionFields(databaseFile: File, impasseViewModel: ImpasseViewModel) {
        // Get the selected theme from the UI state.
        val selectedTheme = impasseViewModel.uiState.collectAsState().value.selectedTheme
        // Determine the index of the selected theme.
        val selectedIndex = themes.indexOf(selectedTheme)
        // Set the initial selected option to the selected theme.
        val (selectedOption, onOptionSelected) = remember {
            // selectedTheme must match an entry in themes exactly, since indexOf gives -1 for
            // anything else and this lookup then throws. remember has no key, so this value is set
            // only on first composition and later changes to selectedTheme do not reset it.
            mutableStateOf(themes[selectedIndex])
        }
        // Create a LazyGridState for the grid layout.
        val lazyGridState = rememberLazyGridState()

        // Display the list of theme options in a grid.
        LazyVerticalGrid(
            state = lazyGridState,
            // Set up a 2-column grid.
            columns = GridCells.Fixed(2),
            modifier = Modifier
                // Add padding around the grid.
                .padding(10.dp)
                // Adjust the height based on the number of themes.
                .height(getAdaptedScreenHeight(themes).dp),
            // Add spacing between rows.
            verticalArrangement = Arrangement.spacedBy(20.dp),
            // Add spacing between columns.
            horizontalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // Iterate over the list of themes and create a theme selection item for each.
            items(themes) { theme ->
                // Display a single theme option.
                ThemeOptionItem(items = themes, selectedOption = selectedOption, onOptionSelected = onOptionSelected,
                    activity = this@ThemeSelectionActivity, databaseFile = databaseFile, selectedTheme)(this, themes.indexOf(theme))
            }
        }
    }

    /**
     * A separate AppBar is built for the top bar and for the bottom bar, each with the same
     * handler, database file and current selectedTheme.
     */
    @Composable
    fun ThemeSelectionTopBarAndFields(databaseFile: File, impasseViewModel: ImpasseViewModel) {
        // Create a ThemesPackageHandler instance.
        val themesPackageHandler = ThemesPackageHandler(databaseFile = databaseFile)

        // Collect the current state of the theme selection UI.
        val uiState = impasseViewModel.uiState.collectAsState().value
        // Retrieve the selected theme from the UI state.
        val selectedTheme = uiState.selectedTheme

        // Create a Scaffold with top bar, bottom bar, and content sections.
        Scaffold(
            // Define the top bar using an AppBar instance's TopAppBar composable.
            topBar = {
                AppBar(
                    this,
                    themesPackageHandler,
                    databaseHelper,
                    databaseFile,
                    selectedTheme,
                    localClassName,
                    applicationContext
                ).DisplayTopAppBar()
            },
            // Define the bottom bar using an AppBar instance's DisplayBottomBar composable.
            bottomBar = {
                AppBar(
                    this,
                    themesPackageHandler,
                    databaseHelper,
                    databaseFile,
                    selectedTheme,
                    localClassName,
                    applicationContext
                ).DisplayBottomBar()
            },
            // Define the content section using a Box composable.
            content = { padding ->
                Box(
                    // Apply padding, fill the available space, and enable scrolling.
                    modifier = Modifier
                        .padding(padding)
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState()),
                    // Align the content to the top start.
                    contentAlignment = Alignment.TopStart
                ) {
                    // Create a Column composable to arrange content vertically.
                    Column {
                        // Add a spacer for vertical padding.
                        Spacer(modifier = Modifier.padding(bottom = 10.dp))
                        // Display the title "Themes" using a Text composable.
                        Text(
                            text = "Themes",
                            modifier = Modifier.padding(start = 5.dp),
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.SansSerif,
                            fontSize = 25.sp
                        )
                        // Add another spacer for vertical padding.
                        Spacer(modifier = Modifier.padding(bottom = 10.dp))
                        // Display the fields for theme selection using the ThemeSelectionFields composable.
                        ThemeSelectionFields(databaseFile = databaseFile, impasseViewModel = impasseViewModel)
                    }
                }
            }
        )
    }

    /**
     * Returns a height in dp from densityDpi, shifted by 5 per theme above or below six. For
     * example, at 420 dpi with six themes this gives 420 in portrait and 470 in landscape or any
     * other orientation. With eight themes the portrait result is 430.
     */
    private fun getAdaptedScreenHeight(itemsList: List<String>): Int {
        // Create a DisplayMetrics object and get the display metrics of the default display.
        val displayMetrics = DisplayMetrics()

        @Suppress("DEPRECATION")
        val defaultDisplay = windowManager.defaultDisplay
        // Set the display metrics to the DisplayMetrics object.
        defaultDisplay.getMetrics(displayMetrics)

        // Get the current device orientation.
        val orientation = resources.configuration.orientation
        // Calculate the screen height based on the orientation.
        return when (orientation) {
            // For portrait mode, add the difference in item count to the screen density
            Configuration.ORIENTATION_PORTRAIT -> displayMetrics.densityDpi + (itemsList.size - 6) * 5
            // For landscape mode, add a fixed offset and the difference in item count
            Configuration.ORIENTATION_LANDSCAPE -> displayMetrics.densityDpi + (itemsList.size - 6) * 5 + 50
            // For any other orientation, use the same calculation as landscape mode
            else -> displayMetrics.densityDpi + (itemsList.size - 6) * 5 + 50
        }
    }

    /**
     * One LoginActivity start is issued for each display found in the off state. Stopping while
     * every display is on leaves the session as it is.
     */
    override fun onStop() {
        super.onStop()
        val displayManager = getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // Get an array of all displays connected to the device.
        val displays = displayManager.displays
        // Loop through each display.
        for (display in displays) {
            // Check if the display is in the OFF state.
            if (display.state == Display.STATE_OFF) {
                // Start the LoginActivity to log the user out.
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
    }

    /**
     * super.onBackPressed runs first, then the previous activity is started and the top stack
     * entry is popped. When the stack has no previous activity, only the default back behaviour
     * applies.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        // Get the previous activity from the navigation stack
        val previousActivity = navigationManager.getPreviousActivityFromStack()

        if (previousActivity != null) {
            // If there is a previous activity, start it
            startActivity(Intent(this, previousActivity))

            // Remove the current activity from the back stack
            navigationManager.removeFromActivityBackStack()
        }
    }
}

/*
 * Shows the password category screen: a scrolling column that lists every category with its
 * password count, then a three-column grid of the built-in categories, framed by top and bottom
 * app bars. onCreate loads the sqlcipher native library, records this activity on the navigation
 * back stack and starts database setup on a coroutine before composing the content. The list and
 * the counts are rebuilt from the view model's ui state whenever it emits. Taps on rows open or
 * delete a category through action objects. Back presses reopen the activity recorded before this
 * one, and stopping while a display is off opens the login screen.
 */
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
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import java.io.File
import java.util.Collections
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SelectPasswordCategoryActivity: AppCompatActivity() {

    /**
     * The scope runs on the main dispatcher, so the database setup launched in onCreate starts on
     * the UI thread.
     */
    private val coroutineScope = CoroutineScope(Job() + Dispatchers.Main)
    /**
     * This back-stack record is pushed in onCreate and popped in onBackPressed.
     */
    private val navigationManager = NavigationManager.instance

    /**
     * Each built-in category name is paired with its drawable, and the grid shows one cell per
     * pair in this order.
     */
    private val categories = listOf(
        Pair("Financial", R.drawable.categories_financial),
        Pair("School", R.drawable.categories_school),
        Pair("Health", R.drawable.categories_health),
        Pair("Shopping", R.drawable.categories_shopping),
        Pair("Games", R.drawable.categories_games),
        Pair("Travel", R.drawable.categories_travel),
        Pair("Websites", R.drawable.categories_internet),
        Pair("Social", R.drawable.categories_social),
        Pair("Misc", R.drawable.categories_miscellaneous),
    )

    /**
     * These are the same names as in categories, kept as plain strings so the list can tell
     * built-in categories from user-added ones by exact, case-sensitive match.
     */
    private val listOfCategories = listOf(
        "Financial",
        "School",
        "Health",
        "Shopping",
        "Games",
        "Travel",
        "Websites",
        "Social",
        "Misc",
    )

    /**
     * This is the log tag for errors from the database setup.
     */
    val tag = SelectPasswordCategoryActivity::class.java.simpleName
    val databaseHelper = DatabaseHelper()
    val sessionManager = SessionManager.getInstance()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /* disable the open/close activity animation */
        this.overridePendingTransition(0, 0)

        /* Let the content draw behind the system bars */
        WindowCompat.setDecorFitsSystemWindows(window, false)

        /* Locate the database file */
        val database = getDatabasePath("impasse.db")

        // The native library is loaded before the setup coroutine below is launched, so anything
        // that coroutine calls into it finds it already in the process.
        System.loadLibrary("sqlcipher")

        /* Push current activity to the back stack -> later pop when back to previous activity */
        navigationManager.addToActivityBackStack(SelectPasswordCategoryActivity::class.java)

        /* Set up the database helper with the databaseFile */
        coroutineScope.launch {
            // A failure here is only logged, so the screen is still composed even if the database
            // helper could not be set up.
            try {
                databaseHelper.onCreate(database)
            } catch (e: Exception) {
                Log.e(tag, "Unable to access database to perform onCreate function.", e)
            }
        }

        setContent {
            // ThemedCategoriesContent returns a composable function, which is invoked right away
            // so its UI becomes this activity's content.
            ThemedCategoriesContent(database, this)()
        }
    }

    @Composable
    private fun DisplayCategories(databaseFile: File, impasseViewModel: ImpasseViewModel) {
        val scope = rememberCoroutineScope()

        val gridState = rememberLazyGridState()

        // The grid sits inside a vertically scrolling Column, so it needs the fixed height set
        // here: a lazy grid cannot measure under an unbounded height.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier
                .padding(10.dp)
                .height(getAdaptedScreenHeight().dp),
            state = gridState,
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // Each cell's composable is built per index and invoked with the grid item scope and
            // that index.
            items(categories.size) { index ->
                CategoryGridItem(categories, scope, impasseViewModel, databaseFile, this@SelectPasswordCategoryActivity)(this, index)
            }
        }
    }

    @Composable
    fun DisplayCategoriesScreen(databaseFile: File, impasseViewModel: ImpasseViewModel) {

        // A single themes handler is shared by both app bars created below.
        val handler = ThemesPackageHandler(databaseFile)

        val themeState = impasseViewModel.uiState
        val collectedThemeState = themeState.collectAsState()
        // The theme is read from collected state, so both bars recompose with the new theme when
        // uiState emits.
        val selectedTheme = collectedThemeState.value.selectedTheme

        // The top and bottom bars are separate AppBar instances built from identical arguments,
        // each drawing only its own bar.
        Scaffold(
            topBar = {
                val appBar = AppBar(
                    this@SelectPasswordCategoryActivity,
                    handler,
                    databaseHelper,
                    databaseFile,
                    selectedTheme,
                    this.localClassName,
                    applicationContext
                )
                appBar.DisplayTopAppBar()
            },
            bottomBar = {
                val appBar = AppBar(
                    this@SelectPasswordCategoryActivity,
                    handler,
                    databaseHelper,
                    databaseFile,
                    selectedTheme,
                    localClassName,
                    applicationContext
                )
                appBar.DisplayBottomBar()
            }
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .padding(paddingValues)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                Spacer(modifier = Modifier.padding(top = 5.dp, bottom = 10.dp))

                Text(
                    text = "All Categories",
                    modifier = Modifier
                        .padding(start = 5.dp, bottom = 10.dp),
                    fontWeight = FontWeight.Bold
                )

                // The full category list with counts comes first, and the built-in grid comes
                // after the heading below.
                DisplayAllCategoriesAndCount(databaseFile, impasseViewModel)

                Text(
                    text = "Popular Categories",
                    modifier = Modifier
                        .padding(start = 5.dp, top = 5.dp),
                    fontWeight = FontWeight.Bold
                )

                Spacer(modifier = Modifier.padding(bottom = 5.dp))

                DisplayCategories(databaseFile, impasseViewModel)
            }
        }
    }

    @Composable
    fun DisplayAllCategoriesAndCount(databaseFile: File, impasseViewModel: ImpasseViewModel) {
        val collectPasswordCategoryState = impasseViewModel.uiState.collectAsState()
        // The counts are recomputed on every recomposition triggered by a new uiState value.
        val passwordCategoryCount = getPasswordCategoryCount(collectPasswordCategoryState.value)

        val composableScope = rememberCoroutineScope()

        // The launching intent's extras are passed to the delete action unchanged.
        val extras = intent.extras
        val context = LocalContext.current

        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Rows follow the HashMap's iteration order, not the order of allCategories.
            for ((k, v) in passwordCategoryCount) {
                // A tap on the row outside the label runs ShowCategoryPasswordsAction for category
                // k.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp)
                        .clickable(onClick = {
                            ShowCategoryPasswordsAction(
                                composableScope,
                                impasseViewModel,
                                databaseFile,
                                k,
                                this@SelectPasswordCategoryActivity,
                                collectPasswordCategoryState
                            )()
                        }),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The label reads like "Games(2)". A tap on the text is handled here, and the
                    // tapped character offset goes to the index action.
                    ClickableText(
                        text = AnnotatedString("$k($v)"),
                        modifier = Modifier
                            .padding(start = 10.dp, bottom = 10.dp),
                        style = TextStyle(color = if (isSystemInDarkTheme()) Color.White else Color.Black),
                        onClick = {
                            ShowCategoryPasswordsIndexAction(
                                composableScope,
                                impasseViewModel,
                                databaseFile,
                                k,
                                this@SelectPasswordCategoryActivity,
                                collectPasswordCategoryState
                            )(it) }
                    )
                    // The weighted spacer pushes the delete button to the row's end.
                    Spacer(modifier = Modifier.weight(1f))
                    /* Only user-added categories can be removed */
                    if (!listOfCategories.contains(k)) {
                        // The delete action receives the category name, the activity, the extras
                        // and the composition context.
                        IconButton(
                            onClick = {
                                DeleteCategoryAction(
                                    composableScope,
                                    this@SelectPasswordCategoryActivity,
                                    databaseFile,
                                    k,
                                    extras,
                                    context
                                )()
                            },
                            modifier = Modifier
                                .padding(end = 10.dp),
                            enabled = true,
                            interactionSource = MutableInteractionSource()
                        ) {
                            Icon(
                                painter = painterResource(id = R.drawable.delete_category_icon),
                                contentDescription = null
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The target activity is opened in view-only mode for one category, passed under the
     * "categoryViewOnly" and "selectedCategory" extras.
     */
    fun navigateToViewCategoryPassword(category: String) {
        val intent = Intent(this, ViewPasswordsActivity::class.java)
        intent.putExtra("categoryViewOnly", true)
        intent.putExtra("selectedCategory", category)
        startActivity(intent)
    }

    /**
     * Every category in allCategories gets an entry, even with zero passwords. Password categories
     * not in allCategories are not counted. Example: allCategories [Financial, Games] and
     * allPasswordCategories [Games, Games, Travel] give Financial=0 and Games=2, with Travel left
     * out.
     */
    private fun getPasswordCategoryCount(uiState: ImpasseUiState): HashMap<String, Int> {
        val passwordCategoryCount = hashMapOf<String, Int>()

        val allCategories = uiState.allCategories
        val allPasswordCategories = uiState.allPasswordCategories

        for (category in allCategories) {
            // frequency counts elements equal to category, so the cost is one pass over all
            // password categories per category.
            val count = Collections.frequency(allPasswordCategories, category)
            passwordCategoryCount[category] = count
        }

        return passwordCategoryCount
    }

    /**
     * Each branch divides the display's pixel height by the density, so the result is the height
     * in dp whatever the orientation. For example, 2400 px at density 3.0 gives 800 dp, used
     * directly as the grid height.
     */
    private fun getAdaptedScreenHeight(): Float {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)

        return when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                metrics.heightPixels.toFloat() / applicationContext.resources.displayMetrics.density
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                metrics.heightPixels.toFloat() / applicationContext.resources.displayMetrics.density
            }
            else -> {
                metrics.heightPixels.toFloat() / applicationContext.resources.displayMetrics.density
            }
        }
    }

    override fun onStop() {
        super.onStop()
        /* Return to the login screen when a display is turned off */
        val displayManager = this.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // Every display reporting STATE_OFF triggers its own start of LoginActivity.
        for (display in displayManager.displays){
            if(display.state == Display.STATE_OFF) {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun onBackPressed() {
        // The default back handling runs first, and the previous activity from the stack is then
        // started in its place.
        super.onBackPressed()

        /* Pop previous activity and re-start again */
        val activity = navigationManager.getPreviousActivityFromStack()
        // A null result means nothing earlier was recorded, so only the default back behaviour
        // applies.
        if (activity != null) {
            startActivity(Intent(this, activity))
            // The entry is removed only after it has been read, so the lookup above still sees it.
            navigationManager.removeFromActivityBackStack()
        }
    }
}

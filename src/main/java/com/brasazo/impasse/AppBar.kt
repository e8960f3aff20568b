package com.brasazo.impasse

import androidx.compose.material3.ExperimentalMaterial3Api
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupProperties
import java.io.File

/**
 * The `AppBar` class provides functionality to display a top app bar at the top of the screen,
 * providing navigation functionality, the current theme being used, a search function to search for
 * a password in the vault, a button to add a new password, the ability to navigate to the
 * `LoginActivity` upon logging out, a bottom navigation bar, and more.
 *
 * @constructor Used when creating a new instance of AppBar.
 *
 * @see [ViewNewCategoryDialog.kt](com.brasazo.impasse.ViewNewCategoryDialog)
 * @see [DatabaseHelper.kt](com.brasazo.impasse.DatabaseHelper)
 * @see [ThemesPackageHandler.kt](com.brasazo.impasse.ThemesPackageHandler)
 */
class AppBar(
    val context: Context,
    val themesPackageHandler: ThemesPackageHandler,
    val databaseHelper: DatabaseHelper,
    val databaseFile: File,
    private val selectedTheme: String,
    private val className: String,
    private val applicationContext: Context,
) {
    /**
     * Both theme colors are read once, when the bar is built. They must be non-null by then,
     * because the `!!` on the top bar and bottom bar throws otherwise.
     */
    private val tag = "AppBar"
    private val primaryColor = themesPackageHandler.getPrimaryColor()
    private val tertiaryColor = themesPackageHandler.getTertiaryColor()
    /**
     * This is the shared session singleton. Logout clears it for every screen, not just this bar.
     */
    private val sessionManager = SessionManager.getInstance()

    /**
     * The method that composes the top app bar.
     *
     * @return The top app bar that shows options based on what [context] is active.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun DisplayTopAppBar() {

        // Both flags live in `remember`, so they survive recomposition. The menu and dialog always
        // start closed when this bar first composes.
        var dropDownMenuExpanded by remember {
            mutableStateOf(false)
        }
        var openDialogWindow by remember { mutableStateOf(false) }

        // The current screen is found by searching the text of `context.toString()` for activity
        // names. The Login check ignores case, but the NewProfile checks are case-sensitive.
        TopAppBar(
            title = {
                Image(
                    painterResource(R.drawable.impasse_logo_transparent_logo_white_outline),
                    contentDescription = "App logo",
                    colorFilter = ColorFilter.tint(
                        if (selectedTheme == "Nautical" || selectedTheme == "Princess") {
                            // Only the "Nautical" and "Princess" themes get black foreground;
                            // every other theme name, including an unknown one, gets white.
                            Color.Black
                        }
                        else {
                            Color.White
                        }
                    )
                )
            },
            modifier = Modifier.height(80.dp),

            actions = {
                // Only display the below icon button if the current activity is NOT the Login or
                // NewProfile activity.
                if (!context.toString().contains("LoginActivity", true)
                    && !context.toString().contains("NewProfileActivity")) {
                    // Click handler for searching for a password.
                    IconButton(onClick = {
                        try {
                            // Only IllegalArgumentException is caught here and in the menu items.
                            // Any other exception from starting the activity propagates.
                            val intent = Intent(context, ViewPasswordsActivity::class.java)
                            context.startActivity(intent)
                        }
                        catch (e: IllegalArgumentException) {
                            Log.e(tag, "Unable to navigate due to invalid route given.", e)
                        }
                    }) {
                        if (selectedTheme == "Nautical" || selectedTheme == "Princess") {
                            Icon(
                                imageVector = Icons.Rounded.Search,
                                contentDescription = "Search Icon",
                                tint = Color.Black
                            )
                        }
                        else {
                            Icon(
                                imageVector = Icons.Rounded.Search,
                                contentDescription = "Search Icon",
                                tint = Color.White
                            )
                        }
                    }
                }
                // Only display the below icon button if the current activity is NOT the Login or
                // NewProfile activity.
                if (!context.toString().contains("LoginActivity", true)
                    && !context.toString().contains("NewProfileActivity")) {
                    // Only display the below icon button if the SelectPasswordCategoryActivity is
                    // being displayed.
                    if (context.toString().contains("SelectPasswordCategoryActivity")) {
                        // The Add button appears only on the category screen. It opens the
                        // new-category dialog below rather than starting an activity.
                        IconButton(onClick = {
                            // Open the dialog upon clicking.
                            openDialogWindow = true
                        }) {
                            if (selectedTheme == "Nautical" || selectedTheme == "Princess") {
                                Icon(
                                    imageVector = Icons.Rounded.Add,
                                    contentDescription = "Add Button",
                                    tint = Color.Black
                                )
                            }
                            else {
                                Icon(
                                    imageVector = Icons.Rounded.Add,
                                    contentDescription = "Add Button",
                                    tint = Color.White
                                )
                            }
                        }
                    }
                }
                // The dropdown menu is displayed when the "More Options" button below is clicked.
                DropdownMenu(
                    expanded = dropDownMenuExpanded,
                    onDismissRequest = { dropDownMenuExpanded = false },
                    modifier = Modifier.background(Color.White),
                    // Let the dropdown menu take focus.
                    properties = PopupProperties(focusable = true)
                ) {
                    // Option to navigate to the ViewProfileActivity.
                    DropdownMenuItem(
                        text = { Text("My Profile") },
                        onClick = {
                            try {
                                val intent = Intent(context, ViewProfileActivity::class.java)
                                context.startActivity(intent)
                            } catch (e: IllegalArgumentException) {
                                Log.e(tag, "Unable to navigate due to invalid route given.", e)
                            }
                        },
                        interactionSource = MutableInteractionSource()
                    )
                    // Option to navigate to the SettingsActivity.
                    DropdownMenuItem(
                        text = { Text("Settings") },
                        onClick = {
                            try {
                                val intent = Intent(context, SettingsActivity::class.java)
                                context.startActivity(intent)
                            } catch (e: IllegalArgumentException) {
                                Log.e(tag, "Unable to navigate due to invalid route given.", e)
                            }
                        },
                        interactionSource = MutableInteractionSource()
                    )
                    // Option to navigate to the LoginActivity.
                    DropdownMenuItem(
                        text = { Text("Logout") },
                        onClick = {
                            try {
                                // The theme is saved before logging out so it can be read back
                                // from this preferences file after the session is cleared.
                                val preferences = applicationContext.getSharedPreferences("com.brasazo.impasse.THEME_SELECTION", Context.MODE_PRIVATE)
                                val edit = preferences.edit()
                                // Save the currently selected theme.
                                edit.putString("selectedTheme", selectedTheme)
                                // apply() updates the in-memory preferences at once and writes to
                                // disk in the background.
                                edit.apply()

                                // Navigate to the Login screen.
                                val intent = Intent(context, LoginActivity::class.java)
                                // The Login activity is started before the session is cleared. If
                                // startActivity throws IllegalArgumentException, logout() and the
                                // toast are skipped and the session stays intact.
                                context.startActivity(intent)

                                // Clear the data stored in sessionManager.
                                sessionManager.logout()

                                Toast.makeText(
                                    context, "Logged out", Toast.LENGTH_SHORT
                                ).show()
                            } catch (e: IllegalArgumentException) {
                                Log.e(tag, "Unable to navigate due to invalid route given.", e)
                            }
                        },
                        interactionSource = MutableInteractionSource()
                    )
                }
                if (!context.toString().contains("LoginActivity", true)
                    && !context.toString().contains("NewProfile")) {
                    // The DropdownMenu above is always composed; only this flag decides whether it
                    // is shown.
                    IconButton(onClick = { dropDownMenuExpanded = true }) {
                        if (selectedTheme == "Nautical" || selectedTheme == "Princess") {
                            Icon(
                                imageVector = Icons.Rounded.MoreVert,
                                contentDescription = "More Options Button",
                                tint = Color.Black
                            )
                        } else {
                            Icon(
                                imageVector = Icons.Rounded.MoreVert,
                                contentDescription = "More Options Button",
                                tint = Color.White
                            )
                        }
                    }
                }
            },
            colors =  TopAppBarDefaults.topAppBarColors(
                // Make the top bar the primary color.
                containerColor = primaryColor!!
            )
        )

        // Display the new category dialog if openDialogWindow == true.
        if (openDialogWindow) {
            // The dialog clears the flag itself through the passed callback. Until then, it is
            // recomposed on every pass.
            ViewNewCategoryDialog().DisplayNewCategoryDialog(databaseFile,
                { openDialogWindow = false })
        }
    }

    /**
     * A method that composes the bottom navigation bar for app-wide navigation, signaling to the
     * user which screen they are currently on, and the ability to navigate to the AddPasswords,
     * SelectPasswordCategory, Theme Selection, and the View Password activity/screen, respectively.
     *
     * @see [AddPasswordsActivity.kt](com.brasazo.impasse.AddPasswordsActivity)
     * @see [SelectPasswordCategoryActivity.kt](com.brasazo.impasse.SelectPasswordCategoryActivity)
     * @see [ThemesPackageHandler.kt](com.brasazo.impasse.ThemesPackageHandler)
     * @see [ViewPasswordsActivity.kt](com.brasazo.impasse.ViewPasswordsActivity)
     *
     * @return Bottom navigation bar to navigate between the app's main screens:
     * AddPasswordsActivity, SelectPasswordCategoryActivity, ThemeSelectionActivity, and
     * ViewPasswordsActivity.
     */
    @Composable
    fun DisplayBottomBar() {

        // selectedItem only feeds the extra sent to the next screen. Highlighting comes from
        // comparing className with classNameList.
        var selectedItem by remember { mutableStateOf(0) }
        // iconList, titleList and classNameList are parallel lists in tab order, and the index
        // also picks the branch in the `when` below. Adding a tab needs an entry in all three
        // lists and a new branch.
        val iconList = listOf(R.drawable.baseline_home_24, R.drawable.baseline_apps_24,
            R.drawable.baseline_palette_24, R.drawable.baseline_list_24)
        // These titles are used only as content descriptions, since the item label is left empty.
        val titleList = listOf("Home", "Categories", "ThemesPackageHandler", "Vault")
        // Create a list of activity names
        val classNameList = listOf(
            "AddPasswordsActivity", "SelectPasswordCategoryActivity", "ThemeSelectionActivity",
            "ViewPasswordsActivity")

        // Unlike the top bar, only "Nautical" gets white content here; "Princess" falls through to
        // black.
        NavigationBar(containerColor = tertiaryColor!!,
            contentColor = if (selectedTheme == "Nautical") Color.White else Color.Black,
            tonalElevation = NavigationBarDefaults.Elevation,
            windowInsets = NavigationBarDefaults.windowInsets,
        ) {
            // Iteration follows iconList, so titleList and classNameList must be at least as long
            // or indexing throws.
            iconList.forEachIndexed { index, icon ->
                NavigationBarItem(
                    selected = (className == classNameList[index]),
                    onClick = {
                        selectedItem = index
                        when (index) {
                            // selectedItem was just set to index, so the extra equals the tapped
                            // position. For example, tapping "Categories" sends 1.
                            0 -> {
                                val intent = Intent(context, AddPasswordsActivity::class.java)
                                // Put the selectedItem so it can be highlighted once the new screen
                                // loads
                                intent.putExtra("selectedItemIndex", selectedItem)
                                context.startActivity(intent)
                            }

                            // Each branch starts a fresh activity, even when it is the screen
                            // already shown.
                            1 -> {
                                val intent = Intent(context, SelectPasswordCategoryActivity::class.java)
                                // Put the selectedItem so it can be highlighted once the new screen
                                // loads
                                intent.putExtra("selectedItemIndex", selectedItem)
                                context.startActivity(intent)
                            }

                            2 -> {
                                val intent = Intent(context, ThemeSelectionActivity::class.java)
                                // Put the selectedItem so it can be highlighted once the new screen
                                // loads.
                                intent.putExtra("selectedItemIndex", selectedItem)
                                context.startActivity(intent)
                            }

                            // An index with no branch here would update selectedItem but navigate
                            // nowhere.
                            3 -> {
                                val intent = Intent(context, ViewPasswordsActivity::class.java)
                                // Put the selectedItem so it can be highlighted once the new screen
                                // loads.
                                intent.putExtra("selectedItemIndex", selectedItem)
                                context.startActivity(intent)
                            }
                        }
                    },
                    icon = {
                        Icon(
                            painter = painterResource(icon),
                            contentDescription = titleList[index],
                            // Tint the icon white for the Nautical theme, black otherwise.
                            tint = if (selectedTheme == "Nautical") Color.White else Color.Black
                        )
                    },
                    label = { }
                    )
            }
        }
    }
}

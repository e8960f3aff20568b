/*
 * Draws one cell of a theme grid: the string at the given index is shown with a radio button, a
 * text label and an icon. A click on the radio button or the icon runs the handler returned by
 * ApplyThemeAction or ApplyThemeAltAction, which is built from the activity, the database file,
 * the theme stored in the database and the current context. A click on the label only calls
 * onOptionSelected. The caller owns selectedOption and passes it in, so the cell redraws as
 * selected only when the caller recomposes it with a new value.
 */
package com.brasazo.impasse

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import java.io.File

// Renders a single theme option in the selection screen
class ThemeOptionItem(
    private val items: List<String>,
    private val selectedOption: String,
    private val onOptionSelected: (String) -> Unit,
    private val activity: ThemeSelectionActivity,
    private val databaseFile: File,
    private val currentThemeFromDatabase: String
) {
    /**
     * Being an operator, an instance is called like a function from a lazy grid item block, for
     * example option(this, index).
     */
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items, or this lookup throws IndexOutOfBoundsException.
        val item = items[index]

        // ApplyThemeAction and ApplyThemeAltAction are called while composing, and the lambdas they
        // return become the click handlers, so they run again on every recomposition.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The context is read during composition and passed to both apply actions.
            val context = LocalContext.current
            // Plain string equality: with selectedOption "Dark", only the cell whose item is
            // "Dark" shows as selected, and a duplicate entry would show as selected too.
            val isSelected = item == selectedOption
            
            // Radio button for selection
            RadioButton(
                selected = isSelected,
                onClick = ApplyThemeAction(
                    activity,
                    onOptionSelected,
                    item,
                    databaseFile,
                    currentThemeFromDatabase,
                    context
                ),
                modifier = Modifier.padding(start = 10.dp, end = 5.dp)
            )
            
            // Theme text label
            Column(
                modifier = Modifier.selectable(
                    selected = item == selectedOption,
                    onClick = remember(onOptionSelected, item) {
                        { onOptionSelected(item) }
                    }
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The same string is the lookup key for the icon below, so it must be in
                // activity.themes at the position of its drawable in themeIcons.
                Text(text = item)
                // Clickable theme icon for selection
                Image(
                    painter = painterResource(activity.themeIcons[activity.themes.indexOf(item)]),
                    contentDescription = "Theme icon",
                    modifier = Modifier
                        .size(40.dp)
                        .clickable(
                            onClick = ApplyThemeAltAction(
                                activity,
                                onOptionSelected,
                                item,
                                databaseFile,
                                currentThemeFromDatabase,
                                context
                            )
                        )
                )
            }
        }
        // The Spacer has no size of its own, so its 10 dp padding on every side gives it 20 dp in
        // each direction.
        Spacer(modifier = Modifier.padding(10.dp))
    }
}

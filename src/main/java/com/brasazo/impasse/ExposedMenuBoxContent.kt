package com.brasazo.impasse

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.AbsoluteRoundedCornerShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * Composable content for the ExposedDropdownMenuBox, including the menu items
 * and the OutlinedTextField.
 */
class ExposedMenuBoxContent(
    private val tertiaryColor: Color?,
    private val expanded: MutableState<Boolean>,
    private val category: MutableState<String>,
    private val textFieldInputIsError: MutableState<Boolean>,
    private val errorOnSubmission: MutableState<Boolean>,
    private val isExistingPassword: MutableState<Boolean>,
    private val icon: ImageVector,
    private val allCategories: ArrayList<String>
) {
    /**
     * Extension on ExposedDropdownMenuBoxScope so menuAnchor, exposedDropdownSize and
     * ExposedDropdownMenu resolve; call only inside an ExposedDropdownMenuBox. tertiaryColor must
     * be non-null here, or the !! below throws.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun ExposedDropdownMenuBoxScope.invoke() {
        // Read the current category.
        val categoryState = category.value
        // Create a modifier for the OutlinedTextField.
        val modifier = Modifier.menuAnchor()
        // Create a shape for the OutlinedTextField.
        val textFieldShape = AbsoluteRoundedCornerShape(CornerSize(15.dp))
        // Create a flag for if there is an error when the inputs are empty,
        // when there is an error when the submission occurs while the input is empty,
        // or if the input matches an existing password.
        val isError =
            textFieldInputIsError.value
                    || errorOnSubmission.value
                    || isExistingPassword.value
        // Create a set of default colors for the OutlinedTextField.
        val outlinedTextFieldColors = OutlinedTextFieldDefaults.colors(
            // Make text color for focused state black.
            focusedTextColor = Color.Black,
            // Make text color for unfocused state black.
            unfocusedTextColor = Color.Black,
            // Use the outline color for the stroke on the OutlinedTextField when it is focused.
            focusedBorderColor = tertiaryColor!!,
            // Use the tertiary color for the cursor.
            cursorColor = tertiaryColor
        )

        // Read-only, so typing never changes category; it only changes through a menu item click.
        // The error outline shows if any one of the three flags is set.
        OutlinedTextField(
            // Set OutlinedTextField value based on Text-State variable.
            value = categoryState,
            // Leave lambda unused.
            onValueChange = NoOpStringHandler,
            // Set modifier to custom value.
            modifier = modifier,
            // Keep field enabled. 
            enabled = true,
            // Keep OutlinedTextField read-only.
            readOnly = true,
            // Label for the field.
            label = {},
            // Set custom value for trailing icon.
            trailingIcon = { ExpandedTrailingIcon(icon, expanded) },
            // Mark the field as erroneous when any error flag is set.
            isError = isError,
            // Set custom shape.
            shape = textFieldShape,
            // Set custom values for colors.
            colors = outlinedTextFieldColors
        )
        // exposedDropdownSize(true) matches the menu width to the anchored text field. The height
        // stays at 150dp whatever the number of categories.
        ExposedDropdownMenu(
            // Set boolean to control whether the menu is expanded or not.
            expanded = expanded.value,
            // Run a lambda to stop menu from expanding when the system requests dismissal.
            onDismissRequest = CloseExpanded(expanded),
            // Set custom modifier for the Dropdown Menu Items.
            modifier =
                Modifier
                    .exposedDropdownSize(true)
                    .height(150.dp)
                    .background(Color.White)
        ) {
            // One item per entry, in list order. An empty list gives an empty menu, and duplicates
            // appear twice. A click sets category and closes the menu.
            allCategories.forEach {
                    item ->
                DropdownMenuItem(
                    text = {
                        Text(
                            text = item,
                            color = Color.Black
                        )
                    },
                    onClick = {
                        // Set category string as an item from the menu.
                        category.value = item
                        // Close the DropdownMenuItems after set, as to mimic that the
                        // DropdownMenu closes after an item is selected.
                        expanded.value = false
                    }
                )
            }
        }
    }
}

/*
 * Draws a read-only category field with a dropdown menu listing allCategories. Choosing an option
 * writes it into selectedTextState and closes the menu. All state lives in the MutableState
 * holders passed to the constructor, so the caller owns it and sees every change. The field shows
 * error styling from three separate flags.
 */
package com.brasazo.impasse

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.AbsoluteRoundedCornerShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * Holds the shared state holders, the icon and the option list. It is invoked inside an
 * ExposedDropdownMenuBox content lambda, which supplies the scope.
 */
class AddPasswordFieldsDropdown(
    private val expandedState: MutableState<Boolean>,
    private val selectedTextState: MutableState<String>,
    private val textFieldInputIsErrorState: MutableState<Boolean>,
    private val errorOnSubmissionState: MutableState<Boolean>,
    private val isExistingPasswordState: MutableState<Boolean>,
    private val icon: ImageVector,
    private val allCategories: ArrayList<String>
) {

    @Composable
    @ExperimentalMaterial3Api
    operator fun invoke(scope: ExposedDropdownMenuBoxScope) {
        // The scope provides menuAnchor, exposedDropdownSize and ExposedDropdownMenu, which are
        // used below.
        with(scope) {
            // Reading the states during composition makes this composable recompose whenever any
            // of them changes.
            val expanded = expandedState.value
            val selectedText = selectedTextState.value
            val textFieldInputIsError = textFieldInputIsErrorState.value
            val errorOnSubmission = errorOnSubmissionState.value
            val isExistingPassword = isExistingPasswordState.value

            // The field cannot be typed into because onValueChange ignores input, so its text
            // changes only through a menu click. The trailing icon flips expandedState to open or
            // close the menu. isError is true when any one flag is set: a failed submission shows
            // red even if the other two flags are false.
            OutlinedTextField(
                value = selectedText,
                onValueChange = {},
                readOnly = true,
                label = { Text(text = "Category") },
                trailingIcon = {
                    Icon(
                        imageVector = icon,
                        contentDescription = "category expand toggle",
                        modifier = Modifier.clickable { expandedState.value = !expandedState.value }
                    )
                },
                modifier = Modifier.menuAnchor(),
                isError = textFieldInputIsError || errorOnSubmission || isExistingPassword,
                interactionSource = MutableInteractionSource(),
                shape = AbsoluteRoundedCornerShape(CornerSize(15.dp))
            )
            // A dismiss request only closes the menu and leaves the selection as it was. The width
            // follows the text field, and the height is fixed at 150 dp.
            ExposedDropdownMenu(
                modifier = Modifier
                    .exposedDropdownSize(matchTextFieldWidth = true)
                    .height(150.dp)
                    .background(Color.White),
                expanded = expanded,
                onDismissRequest = { expandedState.value = false }
            ) {
                // Items appear in list order, and the selection is stored as the option's text, so
                // duplicate entries cannot be told apart once chosen.
                allCategories.forEach { selectionOption ->
                    DropdownMenuItem(
                        text = {
                            Text(
                                text = selectionOption,
                                color = Color.Black
                            )
                        },
                        onClick = {
                            selectedTextState.value = selectionOption
                            expandedState.value = false
                        }
                    )
                }
            }
        }
    }
}

/*
 * Draws the body of a password dialog in Jetpack Compose: a colored title bar, a category
 * dropdown, description, user name and password fields, and Delete and Confirm buttons. All
 * displayed values come from MutableState holders supplied by the caller. Each field passes its
 * edits to a remembered change handler built around those same holders, and every recomposition
 * reads the holders again. The three field error flags are shared, so any one being true marks all
 * three text fields as errors. Both buttons get handler objects built from the same state holders,
 * database file, session manager and dismiss callback.
 */
package com.brasazo.impasse

import androidx.compose.material3.ExperimentalMaterial3Api
import android.app.Activity
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.AbsoluteRoundedCornerShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.brasazo.impasse.R
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps no state of its own; every value it shows or acts on arrives through the constructor. The
 * MutableState parameters are shared references, so the dropdown, the field handlers and the
 * button actions all work on the same holders the caller owns. primaryColor fills the title bar,
 * and tertiaryColor tints the cursor, the focused borders and the buttons. selectedDescription and
 * selectedUserName are plain strings fixed for the life of the instance and reach only the Confirm
 * action.
 */
class DisplayViewPasswordDialogBoxContent(
    private val primaryColor: Color,
    private val expanded: MutableState<Boolean>,
    private val tertiaryColor: Color,
    private val description: MutableState<String>,
    private val userName: MutableState<String>,
    private val inputIsError: MutableState<Boolean>,
    private val password: MutableState<String>,
    private val selectedTheme: String,
    private val category: MutableState<String>,
    private val errorOnSubmission: MutableState<Boolean>,
    private val isExistingPassword: MutableState<Boolean>,
    private val allCategories: ArrayList<String>,
    private val isEditableDialog: Boolean,
    private val passwordVisible: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val dialog: ViewPasswordDialog,
    private val databaseFile: File,
    private val sessionManager: SessionManager,
    private val activity: Activity,
    private val haptic: HapticFeedback,
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val selectedText: MutableState<String>,
    private val selectedDescription: String,
    private val selectedUserName: String,
) {
    /**
     * Declared as operator invoke so a caller can draw it with instance() syntax, the same way
     * this method draws ExposedMenuBoxContent and TrailingIconContent. It must run inside a
     * composable context because it emits composables and reads stringResource.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // The white background and the black field text colors stay the same for every
        // selectedTheme; only the title text and button content colors change with it.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .background(Color.White),
        ) {
            /* Password is on the top of the screen */
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .background(color = primaryColor),
                contentAlignment = Alignment.Center
            ) {
                // Title text is white on primaryColor, except for the "Nautical" and "Princess"
                // themes, which get black. For example, selectedTheme "Nautical" gives black text
                // here while the buttons below get white content.
                Text(
                    stringResource(R.string.password_dialog_password),
                    color = if (selectedTheme != "Nautical" && selectedTheme != "Princess") Color.White else Color.Black
                )
            }
            // A Spacer has no size of its own, so this 5dp top padding becomes a 5dp-tall gap
            // under the title bar.
            Spacer(
                modifier = Modifier
                    .padding(top = 5.dp)
            )

            /* Category dropdown box */
            val icon = if (expanded.value) {
                // Up arrow while the menu is open, down arrow while it is closed. The same icon
                // goes both to the dropdown content and to the description field's trailing icon,
                // so the two always match.
                Icons.Filled.KeyboardArrowUp
            } else {
                Icons.Filled.KeyboardArrowDown
            }
            // remember keyed on the expanded holder keeps one ExpandedToggle instance across
            // recompositions and builds a new one only if a different holder is passed in. The
            // description, user name and password change handlers below are remembered the same
            // way with their own keys.
            ExposedDropdownMenuBox(
                expanded = expanded.value,
                onExpandedChange = remember(expanded) { ExpandedToggle(expanded) },
                content = { with(ExposedMenuBoxContent(
                    tertiaryColor, expanded, category,
                    inputIsError, errorOnSubmission, isExistingPassword, icon, allCategories
                )) { invoke() } }
            )

            /* --- Description --- */
            OutlinedTextField(
                value = description.value,
                onValueChange = remember(description) { DescriptionValueChange(description) },
                enabled = true,
                readOnly = false,
                label = { Text("Description") },
                trailingIcon = { TrailingIconContent(isEditableDialog, icon, expanded)() },
                isError = inputIsError.value ||
                        errorOnSubmission.value ||
                        isExistingPassword.value,
                shape = AbsoluteRoundedCornerShape(CornerSize(15.dp)),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.Black,
                    unfocusedTextColor = Color.Black,
                    cursorColor = tertiaryColor,
                    focusedBorderColor = tertiaryColor,
                ),
            )

            /* User name */
            OutlinedTextField(
                value = userName.value,
                onValueChange = remember(userName, inputIsError) { UserNameChange(userName, inputIsError) },
                enabled = true,
                readOnly = false,
                label = { Text("Username") },
                isError = inputIsError.value ||
                        errorOnSubmission.value ||
                        isExistingPassword.value,
                keyboardOptions = KeyboardOptions(autoCorrect = true),
                singleLine = true,
                shape = AbsoluteRoundedCornerShape(CornerSize(15.dp)),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.Black,
                    unfocusedTextColor = Color.Black,
                    cursorColor = tertiaryColor,
                    focusedBorderColor = tertiaryColor,
                ),
            )

            /* Password */
            OutlinedTextField(
                value = password.value,
                onValueChange = remember(password, inputIsError) { PasswordChange(password, inputIsError) },
                enabled = true,
                readOnly = false,
                label = { Text("Password") },
                trailingIcon = { PasswordVisibilityButton(passwordVisible) },
                isError = inputIsError.value ||
                        errorOnSubmission.value ||
                        isExistingPassword.value,
                visualTransformation = if (passwordVisible.value) {
                    // When passwordVisible is true, the text is shown as typed. The value in
                    // password is the same in both branches; only how it is displayed differs.
                    VisualTransformation.None
                } else {
                    // Masks every character on screen. A new transformation object is created on
                    // each recomposition while the password is hidden.
                    PasswordVisualTransformation()
                },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
                shape = AbsoluteRoundedCornerShape(CornerSize(15.dp)),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.Black,
                    unfocusedTextColor = Color.Black,
                    cursorColor = tertiaryColor,
                    focusedBorderColor = tertiaryColor,
                ),
            )

            // Top and bottom padding add up to a 10dp-tall gap between the password field and the
            // button row.
            Spacer(
                modifier = Modifier
                    .padding(top = 5.dp, bottom = 5.dp)
            )

            /*  ---- Action buttons -------  */
            Row(
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                // Delete is handed only the description and user name state. Category and password
                // edits are not passed to this handler.
                Button(
                    modifier = Modifier,
                    onClick = DeletePasswordAction(
                        coroutineScope,
                        dialog, databaseFile,
                        sessionManager, activity, haptic, context,
                        onDismiss, selectedText, description, userName,
                    ),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = tertiaryColor, contentColor =
                        if (selectedTheme != "Nautical" && selectedTheme != "Princess") Color.Black else Color.White
                    ),
                    elevation = ButtonDefaults.buttonElevation(),
                    enabled = true,
                    interactionSource = MutableInteractionSource(),
                    content = { Text("Delete") }
                )
                // Inside the Row, this horizontal padding spaces the Delete and Confirm buttons
                // apart.
                Spacer(
                    modifier = Modifier
                        .padding(start = 5.dp, end = 5.dp)
                )
                // Confirm gets the live category, description, user name and password holders, so
                // any read of them at click time reflects edits made after this instance was
                // built. It also gets the fixed selectedDescription and selectedUserName. Unlike
                // the field handlers, both button actions are rebuilt on every recomposition
                // rather than remembered. The 15dp end padding keeps the button off the right
                // edge, since the row packs its children toward the end.
                Button(
                    modifier = Modifier
                        .padding(end = 15.dp),
                    onClick = UpdatePasswordAction(
                        coroutineScope,
                        dialog,
                        databaseFile,
                        selectedDescription,
                        selectedUserName,
                        sessionManager,
                        activity,
                        haptic,
                        context,
                        onDismiss,
                        category,
                        description,
                        userName,
                        password
                    ),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = tertiaryColor, contentColor =
                        if (selectedTheme != "Nautical" && selectedTheme != "Princess") Color.Black else Color.White
                    ),
                    elevation = ButtonDefaults.buttonElevation(),
                    enabled = true,
                    interactionSource = MutableInteractionSource(),
                    content = { Text("Confirm") }
                )

                // This spacer sits in the Row after Confirm, so its 10dp bottom padding only sets
                // the spacer's own height rather than adding space beneath the row.
                Spacer(
                    modifier = Modifier
                        .padding(bottom = 10.dp)
                )
            }
        }
    }
}

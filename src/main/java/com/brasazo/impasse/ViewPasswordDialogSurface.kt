/*
 * Wraps the view-password dialog's content in a full-width Material 3 Surface raised with tonal
 * elevation. The class takes every state holder and dependency at construction. On each
 * composition it passes them unchanged to a DisplayViewPasswordDialogBoxContent, which it builds
 * and invokes inside the Surface. The MutableState fields are the caller's own objects, so any
 * write through them is seen by whoever created them.
 */
package com.brasazo.impasse

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The MutableState parameters are live holders shared with the caller. selectedTheme,
 * isEditableDialog, selectedDescription and selectedUserName are plain values fixed for this
 * instance, so changing them takes a new instance.
 */
internal class ViewPasswordDialogSurface(
    private val primaryColor: androidx.compose.ui.graphics.Color,
    private val expanded: androidx.compose.runtime.MutableState<Boolean>,
    private val tertiaryColor: androidx.compose.ui.graphics.Color,
    private val description: androidx.compose.runtime.MutableState<String>,
    private val userName: androidx.compose.runtime.MutableState<String>,
    private val textFieldInputIsError: androidx.compose.runtime.MutableState<Boolean>,
    private val password: androidx.compose.runtime.MutableState<String>,
    private val selectedTheme: String,
    private val category: androidx.compose.runtime.MutableState<String>,
    private val errorOnSubmission: androidx.compose.runtime.MutableState<Boolean>,
    private val isExistingPassword: androidx.compose.runtime.MutableState<Boolean>,
    private val allCategories: java.util.ArrayList<String>,
    private val isEditableDialog: Boolean,
    private val passwordVisible: androidx.compose.runtime.MutableState<Boolean>,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val viewPasswordDialog: ViewPasswordDialog,
    private val databaseFile: java.io.File,
    private val sessionManager: SessionManager,
    private val activity: android.app.Activity,
    private val haptic: androidx.compose.ui.hapticfeedback.HapticFeedback,
    private val context: android.content.Context,
    private val onDismiss: () -> Unit,
    private val selectedText: androidx.compose.runtime.MutableState<String>,
    private val selectedDescription: String,
    private val selectedUserName: String
) {
    // invoke is composable, so it may only be called from inside a composition; operator lets
    // callers write surface() instead of surface.invoke().
    @Composable
    operator fun invoke() {
        // fillMaxWidth makes the Surface take all the width its parent allows, and 4.dp tonal
        // elevation shades its container colour rather than drawing a shadow.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            tonalElevation = 4.dp
        ) {
            // A new content object is built each time this lambda recomposes and is then called
            // through the trailing (). Two arguments change name here: textFieldInputIsError
            // becomes inputIsError and viewPasswordDialog becomes dialog.
            DisplayViewPasswordDialogBoxContent(
                primaryColor = primaryColor,
                expanded = expanded,
                tertiaryColor = tertiaryColor,
                description = description,
                userName = userName,
                inputIsError = textFieldInputIsError,
                password = password,
                selectedTheme = selectedTheme,
                category = category,
                errorOnSubmission = errorOnSubmission,
                isExistingPassword = isExistingPassword,
                allCategories = allCategories,
                isEditableDialog = isEditableDialog,
                passwordVisible = passwordVisible,
                coroutineScope = coroutineScope,
                dialog = viewPasswordDialog,
                databaseFile = databaseFile,
                sessionManager = sessionManager,
                activity = activity,
                haptic = haptic,
                context = context,
                onDismiss = onDismiss,
                selectedText = selectedText,
                selectedDescription = selectedDescription,
                selectedUserName = selectedUserName
            )()
        }
    }

}

/*
 * Shows one stored entry in a dialog. DisplayViewPasswordDialogBox seeds Compose state holders
 * from the selected values and reads colors through a ThemesPackageHandler over the database file.
 * It then passes that state, the callbacks and the platform objects to ViewPasswordDialogSurface
 * and invokes the result to draw the content. A back press or a tap outside the dialog goes to
 * onDismiss.
 */
package com.brasazo.impasse

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import java.io.File

/**
 * Shows one entry in a dialog whose fields can be edited and confirmed, or the entry deleted. When
 * isEditableDialog is false, the category arrow is hidden.
 */
class ViewPasswordDialog {
	val tag = "ViewPasswordDialog"
	val databaseHelper = DatabaseHelper()

	@OptIn(ExperimentalMaterial3Api::class)
	@Composable
	fun DisplayViewPasswordDialogBox(
		onDismiss: () -> Unit,
		selectedCategory: String,
		selectedDescription: String,
		selectedUserName: String,
		selectedPassword: String,
		databaseFile: File,
		selectedTheme: String,
		allCategories: ArrayList<String>,
		sessionManager: SessionManager,
		isEditableDialog: Boolean
	) {
		// Starts closed. The surface receives this as expanded.
		val expanded = remember { mutableStateOf(false) }
		// Each holder is seeded only once. remember keeps edits across recompositions, so a later
		// change to the selected parameters does not reset them.
		val category = remember { mutableStateOf(selectedCategory) }
		val description = remember { mutableStateOf(selectedDescription) }
		// This and description start equal. This one goes to the surface as description and the
		// other as selectedText, so the two can diverge.
		val currentDescription = remember { mutableStateOf(selectedDescription) }
		val currentUserName = remember { mutableStateOf(selectedUserName) }
		val currentPassword = remember { mutableStateOf(selectedPassword) }
		// rememberSaveable keeps this flag and passwordExists through configuration changes such
		// as rotation. The plain remember holders restart from the selected values.
		val textFieldInputIsError = rememberSaveable { mutableStateOf(false) }
		val errorOnSubmission = remember { mutableStateOf(false) }
		val passwordIsVisible = remember { mutableStateOf(false) }
		val passwordExists = rememberSaveable { mutableStateOf(false) }
		val context = LocalContext.current
		// The cast throws ClassCastException unless the composition's context is an Activity.
		val activity = LocalContext.current as Activity
		val haptic = LocalHapticFeedback.current
		val themes = ThemesPackageHandler(databaseFile)
		// Both colors are read again on every recomposition. The !! at the call below throws
		// NullPointerException if either lookup returns null.
		val primaryColor = themes.getPrimaryColor()
		val tertiaryColor = themes.getTertiaryColor()
		// A fresh scope on the Main dispatcher is built on each recomposition and handed to the
		// surface.
		val coroutineScope = CoroutineScope(Job() + Dispatchers.Main)


		// Both dismiss paths call onDismiss. The dialog holds no shown or hidden flag of its own,
		// so the caller decides whether it stays.
		Dialog(
			onDismissRequest = { onDismiss() },
			properties = DialogProperties(
				dismissOnBackPress = true,
				dismissOnClickOutside = true
			)
		) {
			// The state holders are passed by reference, so edits made inside the surface land in
			// the holders created above.
			ViewPasswordDialogSurface(
				primaryColor = primaryColor!!,
				expanded = expanded,
				tertiaryColor = tertiaryColor!!,
				description = currentDescription,
				userName = currentUserName,
				textFieldInputIsError = textFieldInputIsError,
				password = currentPassword,
				selectedTheme = selectedTheme,
				category = category,
				errorOnSubmission = errorOnSubmission,
				isExistingPassword = passwordExists,
				allCategories = allCategories,
				isEditableDialog = isEditableDialog,
				passwordVisible = passwordIsVisible,
				coroutineScope = coroutineScope,
				viewPasswordDialog = this,
				databaseFile = databaseFile,
				sessionManager = sessionManager,
				activity = activity,
				haptic = haptic,
				context = context,
				onDismiss = onDismiss,
				selectedText = description,
				selectedDescription = selectedDescription,
				selectedUserName = selectedUserName
			)()

		}
	}
}

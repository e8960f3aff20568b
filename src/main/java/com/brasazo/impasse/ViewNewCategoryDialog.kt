/*
 * A Compose dialog that asks for a new category name and, on Save, stores it through
 * DatabaseHelper on a background coroutine, then opens SelectPasswordCategoryActivity. Header,
 * button and field colors come from a ThemesPackageHandler built on the same database file. The
 * selected theme name, read from the database, decides whether label text is black or white. The
 * session master password from SessionManager is read both while composing and again when Save
 * runs, and a null password throws in either place. The dialog closes through onDismiss after
 * Cancel, and after a save attempt whether it succeeded or failed.
 */
package com.brasazo.impasse

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ViewNewCategoryDialog {

    /**
     * Work launched here runs on IO threads, so any UI work inside it has to be posted back with
     * runOnUiThread.
     */
    private val coroutineScope = CoroutineScope(Job() + Dispatchers.IO)
    private val databaseHelper = DatabaseHelper()
    private val tag = "ViewNewCategoryDialog"
    /**
     * This is the shared session instance that holds the master password used for every database
     * call below.
     */
    private val sessionManager = SessionManager.getInstance()

    @Composable
    fun DisplayNewCategoryDialog(databaseFile: File, onDismiss: () -> Unit) {
        // remember keeps the typed text across recompositions; it starts as an empty string.
        var newCategoryName by remember { mutableStateOf("") }
        // This is not wrapped in remember, so a new handler is built and the three colors are read
        // again on every recomposition.
        val themesPackageHandler = ThemesPackageHandler(databaseFile)
        val primaryColor = themesPackageHandler.getPrimaryColor()
        val secondaryColor = themesPackageHandler.getSecondaryColor()
        val tertiaryColor = themesPackageHandler.getTertiaryColor()
        val context = LocalContext.current
        // The cast throws ClassCastException if the composition's context is not an Activity; the
        // Activity is needed for runOnUiThread in the save path.
        val currentActivity = (LocalContext.current as Activity)

        val masterPassword = sessionManager.getSessionMasterPassword()
        // This takes the first column of the first row of the result, so an empty result throws; a
        // null session password throws at the non-null assertion first.
        val selectedTheme = databaseHelper.getSelectedTheme(databaseFile, masterPassword!!)[0][0]

        // A back press or a tap outside both route to onDismiss, the same as Cancel.
        Dialog(
            onDismissRequest = { onDismiss() },
            DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true
            )
        ) {
            Surface(modifier = Modifier.fillMaxWidth(), tonalElevation = 4.dp) {
                Column(
                    modifier = Modifier.background(Color.White),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    // The non-null assertion on primaryColor throws here if the theme handler
                    // returned null.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp)
                            .background(primaryColor!!),
                        contentAlignment = Alignment.Center
                    ) {
                        // The label is white for every theme except "Nautical" and "Princess",
                        // which get black; for example "Nautical" fails the first check, so the
                        // result is Color.Black. The two button labels use the same rule.
                        Text(
                            text = "New Category",
                            color = if (selectedTheme != "Nautical" && selectedTheme != "Princess") Color.White else Color.Black
                        )
                    }
                    Spacer(modifier = Modifier.padding(top = 5.dp))
                    // The border and cursor take the tertiary theme color while the field is
                    // focused, and singleLine keeps the name on one line.
                    OutlinedTextField(
                        value = newCategoryName,
                        onValueChange = { newCategoryName = it },
                        enabled = true,
                        readOnly = false,
                        label = { Text(text = "Category Name") },
                        singleLine = true,
                        shape = AbsoluteRoundedCornerShape(CornerSize(15.dp)),
                        keyboardOptions = KeyboardOptions(
                            autoCorrect = true
                        ),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.Black,
                            focusedBorderColor = tertiaryColor!!,
                            cursorColor = tertiaryColor
                        )
                    )
                    Spacer(modifier = Modifier.padding(top = 5.dp, bottom = 5.dp))
                    // Arrangement.End pushes Cancel and Save to the right edge.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 5.dp),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Cancel only closes the dialog; nothing is written to the database.
                        Button(
                            onClick = {
                                onDismiss()
                            },
                            enabled = true,
                            shape = ButtonDefaults.filledTonalShape,
                            colors = ButtonDefaults.buttonColors(containerColor = secondaryColor!!),
                            elevation = ButtonDefaults.buttonElevation(pressedElevation = 5.dp),
                            interactionSource = MutableInteractionSource()
                        ) {
                            Text(
                                text = "Cancel",
                                color = if (selectedTheme != "Nautical" && selectedTheme != "Princess") Color.White else Color.Black
                            )
                        }
                        Spacer(modifier = Modifier.padding(start = 5.dp))
                        Button(
                            onClick = {
                                coroutineScope.launch {
                                    // One try block covers both the insert and the follow-up
                                    // navigation, so a failure at any step skips all the steps
                                    // after it.
                                    try {
                                        // The password is read again at click time rather than
                                        // reusing the value captured during composition.
                                        databaseHelper.addNewCategory(databaseFile, newCategoryName, sessionManager.getSessionMasterPassword()!!)
                                        // Toast has to be shown on the main thread because this
                                        // coroutine runs on an IO thread.
                                        currentActivity.runOnUiThread {
                                            Toast.makeText(context, "New category added", Toast.LENGTH_SHORT).show()
                                        }
                                        val currentMasterPassword = sessionManager.getSessionMasterPassword()
                                        // The return values of both category queries are discarded
                                        // here.
                                        databaseHelper.getAllCategories(databaseFile, sessionManager.getSessionMasterPassword()!!)
                                        databaseHelper.getAllPasswordCategories(databaseFile, currentMasterPassword!!, currentMasterPassword)
                                        // The context is the hosting Activity, so the Intent needs
                                        // no new-task flag.
                                        val intent = Intent(context, SelectPasswordCategoryActivity::class.java)
                                        context.startActivity(intent)
                                    } catch (e: Exception) {
                                        // Any exception from the insert, the queries or the
                                        // navigation is only logged at info level, and the user
                                        // sees no message.
                                        Log.i(tag, "Unable to access database to add new category", e)
                                    }
                                    // This sits outside the try block, so the dialog is closed on
                                    // both the success path and the failure path, always on the UI
                                    // thread.
                                    currentActivity.runOnUiThread {
                                        onDismiss()
                                    }
                                }
                            },
                            enabled = true,
                            shape = ButtonDefaults.filledTonalShape,
                            colors = ButtonDefaults.buttonColors(containerColor = secondaryColor),
                            elevation = ButtonDefaults.buttonElevation(pressedElevation = 5.dp),
                            interactionSource = MutableInteractionSource()
                        ) {
                            Text(
                                text = "Save",
                                color = if (selectedTheme != "Nautical" && selectedTheme != "Princess") Color.White else Color.Black
                            )
                        }
                        // This adds trailing space after Save so the button does not touch the
                        // row's end edge.
                        Spacer(modifier = Modifier.padding(start = 10.dp))
                    }
                }
            }
        }
    }
}

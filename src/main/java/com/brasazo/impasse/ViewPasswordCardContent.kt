/*
 * Renders the body of one saved password's card: its description, its user name, and a masked
 * password row with a show/hide toggle and a copy button. Every MutableState it reads or writes is
 * owned by the caller, so the card redraws whenever those values change. While
 * openDialogWindowState is true, a ViewPasswordDialog is also drawn with the current category,
 * description, user name and password values. The dialog closes itself by setting that same state
 * back to false.
 */
package com.brasazo.impasse

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import java.util.ArrayList
import kotlin.jvm.internal.Ref

/**
 * Holds only references to caller-owned state and services, so one instance can be invoked
 * repeatedly and always reads the latest values.
 */
class ViewPasswordCardContent(
    private val openDialogWindowState: MutableState<Boolean>,
    private val databaseFile: File,
    private val selectedTheme: String,
    private val allCategories: ArrayList<String>,
    private val activity: ViewPasswordsActivity,
    private val isPasswordDialogEditable: Ref.BooleanRef,
    private val password: Password,
    private val textColor: Color,
    private val categoryState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val passUserNameState: MutableState<String>,
    private val passPasswordState: MutableState<String>,
    private val clipboardManager: ClipboardManager,
    private val context: Context
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        columnScope.run {
            Column(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = password.description!!,
                        modifier = Modifier.padding(start = 24.dp),
                        color = textColor,
                        fontSize = 20.sp
                    )
                }

                // The close callback is remembered with openDialogWindowState as its key, so each
                // recomposition keeps the same lambda. Calling it writes false, and the next
                // recomposition drops the dialog.
                openDialogWindowState.value.also { showDialog ->
                    if (showDialog) {
                        val dialog = ViewPasswordDialog()
                        dialog.DisplayViewPasswordDialogBox(
                            remember(openDialogWindowState) {
                                { openDialogWindowState.value = false }
                            },
                            categoryState.value,
                            descriptionState.value,
                            passUserNameState.value,
                            passPasswordState.value,
                            databaseFile,
                            selectedTheme,
                            allCategories,
                            activity.sessionManager,
                            isPasswordDialogEditable.element
                        )
                    }
                }
                Text(
                    text = password.userName!!,
                    modifier = Modifier.padding(start = 24.dp),
                    color = textColor,
                    fontSize = 20.sp
                )
                // Visibility starts hidden and survives recompositions, but resets to hidden if
                // the card leaves composition.
                val passwordVisibleState = remember {
                    mutableStateOf(false)
                }
                val passwordVisible = passwordVisibleState.value
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text =  if (passwordVisible) {
                            password.password!!
                        } else {
                            "**********"
                        },
                        modifier = Modifier.padding(start = 24.dp),
                        color = textColor,
                        fontSize = 20.sp,
                        overflow = TextOverflow.Visible,
                        softWrap = true
                    )

                    // The same state object is handed to the button, so any value it writes
                    // updates the text above on the next recomposition.
                    PasswordVisibilityButton(passwordVisibleState)

                    // Returns the icon as a composable lambda so it can be passed directly as the
                    // IconButton content.
                    @Composable
                    fun viewPasswordIconContent(): @Composable () -> Unit = {
                        Icon(
                            painter = painterResource(id = R.drawable.baseline_content_copy_24),
                            contentDescription = "Copy Password",
                            tint = textColor
                        )
                    }

                    // ClipboardCopyAction is given as the click handler, so it must be usable as a
                    // no-argument function. A new one is built on each recomposition from the
                    // current password.
                    IconButton(
                        onClick = ClipboardCopyAction(clipboardManager, password, context),
                        content = viewPasswordIconContent()
                    )
                }
            }
        }
    }
}

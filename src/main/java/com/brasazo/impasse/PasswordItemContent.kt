/*
 * Renders one swipeable password card for each index of a lazy list, with a swipe in either
 * direction deleting that password. invoke reads the Password from items, then finds its position
 * in passwordsList to pick the card and text colors. The dismiss state's confirm callback launches
 * a coroutine on the activity's scope that deletes the row through databaseHelper with the session
 * credentials, gives haptic feedback and starts ViewPasswordsActivity again. A tap on the card
 * runs DismissDialogInitAction, which works on the same MutableState and Ref holders that
 * ViewPasswordCardContent receives, so the card, its content and the password dialog share one set
 * of state.
 */
package com.brasazo.impasse

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DismissDirection
import androidx.compose.material3.DismissValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismiss
import androidx.compose.material3.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * This class creates one item placement structure per each pass item in the [items]
 * list. It creates the password item card placement and the swipe-to-dismiss
 * gesture behavior.
 * */
internal class PasswordItemContent(

    private val items: List<Password>,

    private val passwordsList: Ref.ObjectRef<List<Password>>,
    private val colorList: Ref.ObjectRef<ArrayList<Color>>,

    private val activity: ViewPasswordsActivity,

    private val databaseFile: File,
    private val haptic: HapticFeedback,

    private val isPasswordDialogEditable: Ref.BooleanRef,
    private val category: MutableState<String>,
    private val description: MutableState<String>,
    private val passUserName: MutableState<String>,
    private val passPassword: MutableState<String>,
    private val openDialogWindow: MutableState<Boolean>,

    private val selectedTheme: String,
    private val allCategories: ArrayList<String>,

    private val clipboardManager: ClipboardManager,
    private val context: Context,

    ) {
    /**
     * Creates the item content of each password
     */
    @OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {

        // index is a position in items, the list the lazy list is built from, so it must lie
        // within items or the lookup throws IndexOutOfBoundsException.
        val password = items[index]

        // indexOf matches by equals and returns the first equal element, so the colors follow the
        // password's place in the full passwordsList rather than index; if no element matches it
        // returns -1 and the next lookup throws.
        val passIndex = passwordsList.element.indexOf(password)

        // colorList must hold at least as many entries as passwordsList, because the same
        // passIndex selects the card color here.
        val cardColor = colorList.element[passIndex]

        // The text color is derived from the same passIndex, so it stays paired with the card
        // color chosen above.
        val textColor = activity.passwordCardTextColorConverter(passIndex)

        // Current dismiss state value
        val dismissState = rememberDismissState(
            initialValue = DismissValue.Default,
            confirmValueChange =  {
                // If the object is swiped from left to right
                if(it == DismissValue.DismissedToEnd) {

                    // Both swipe directions delete the same row, and both are confirmed.
                    activity.coroutineScope.launch {
                        // The row is identified by the password's description and user name
                        // together with the session user name and master password; each !! throws
                        // NullPointerException inside the coroutine if that value is null.
                        activity.databaseHelper.deletePassword(
                            databaseFile,
                            password.description!!,
                            password.userName!!,
                            activity.sessionManager.getSessionUserName()!!,
                            activity.sessionManager.getSessionMasterPassword()!!
                        )

                        // Only IllegalArgumentException is caught, so any other exception from the
                        // feedback or the navigation escapes the coroutine.
                        try {

                            // The feedback comes after deletePassword in the same coroutine, so
                            // the user feels it only once the delete call has returned.
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)

                            // The intent targets the same ViewPasswordsActivity class, so the
                            // password list opens again after the delete.
                            val intent = Intent (activity, ViewPasswordsActivity::class.java)
                            // The current activity is not finished here, so the new instance is
                            // started on top of it.
                            activity.startActivity(intent)

                        } catch (exception: IllegalArgumentException) {
                            // The exception is logged under the activity's tag and the swipe is
                            // still confirmed, because the callback has already returned true.
                            Log.e(activity.tag, "Unable to navigate due to invalid route given.", exception)
                        }

                    }

                } else if(it == DismissValue.DismissedToStart) {

                    // Swiping from end to start takes the same steps as the other direction, so
                    // both gestures delete the same row in the same way.
                    activity.coroutineScope.launch {
                        // This call receives the same arguments as the other branch, so the two
                        // branches must be changed together to keep both swipe directions in step.
                        activity.databaseHelper.deletePassword(
                            databaseFile,
                            password.description!!,
                            password.userName!!,
                            activity.sessionManager.getSessionUserName()!!,
                            activity.sessionManager.getSessionMasterPassword()!!
                        )

                        // The try covers only the feedback and the navigation, so a failure in
                        // deletePassword is not handled here.
                        try {

                            // Gives the same long-press feedback as the other branch, so both
                            // directions feel the same to the user.
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)

                            // As in the other branch, the intent reopens ViewPasswordsActivity to
                            // show the list after the row is deleted.
                            val intent = Intent (activity, ViewPasswordsActivity::class.java)
                            // As in the other branch, the current activity stays open under the
                            // new instance.
                            activity.startActivity(intent)

                        } catch (exception: IllegalArgumentException) {
                            // The swipe stays confirmed even when this is logged, since the return
                            // value depends only on the dismiss value.
                            Log.e(activity.tag, "Unable to navigate due to invalid route given.", exception)
                        }
                    }

                }

                it == DismissValue.DismissedToStart || it == DismissValue.DismissedToEnd
            }
        )

        // Creates the animation behavior of the password card when its
        // position in the list changes.
        val modifier = scope.run {
            // animateItemPlacement is an extension on LazyItemScope, so it has to be called inside
            // scope.run to reach that receiver.
            Modifier.animateItemPlacement()
        }

        // Allows the password card to be dismissed from either direction
        val directions = setOf(
            DismissDirection.StartToEnd,
            DismissDirection.EndToStart
        )

        // Foreground content: the password card that the user swipes
        val dismissContent: @Composable RowScope.() -> Unit = {

            val elevation by animateDpAsState(
                if (dismissState.dismissDirection != null) 4.dp else 0.dp,
                label = ""
            )

            val cardModifier = Modifier
                .padding(10.dp)
                .clickable(
                    enabled = true,
                    role = null,
                    onClickLabel = "View Password",
                    onClick = DismissDialogInitAction(
                        isPasswordDialogEditable = isPasswordDialogEditable,
                        password = password,
                        category = category,
                        description = description,
                        passUserName = passUserName,
                        passPassword = passPassword,
                        openDialogWindow = openDialogWindow
                    )
                )

            val cardColors = CardDefaults.cardColors(
                containerColor = cardColor
            )

            // Single password item card view
            Card(
                modifier = cardModifier,
                shape = MaterialTheme.shapes.medium,
                colors = cardColors,
                elevation = CardDefaults.cardElevation(
                    defaultElevation = elevation
                ),
                content = { ViewPasswordCardContent(
                    openDialogWindowState = openDialogWindow,
                    databaseFile = databaseFile,
                    selectedTheme = selectedTheme,
                    allCategories = allCategories,
                    activity = activity,
                    isPasswordDialogEditable = isPasswordDialogEditable,
                    password = password,
                    textColor = textColor,

                    categoryState = category,
                    descriptionState = description,
                    passUserNameState = passUserName,
                    passPasswordState = passPassword,
                    clipboardManager = clipboardManager,
                    context = context
                )(this) })

        }

        // Shows the password as a whole with a swipe-to-dismiss item decorator
        SwipeToDismiss(
            state = dismissState,
            modifier = modifier,
            background = { SwipeDismissBackground(dismissState) },
            dismissContent = dismissContent,
            directions = directions
        )

    }
}

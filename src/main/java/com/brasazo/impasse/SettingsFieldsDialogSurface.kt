/*
 * Wraps the settings alert dialog's content in a Material 3 surface sized to that content. The
 * class only holds the dialog's state and its dependencies. invoke builds the surface and passes
 * every one of them, in the same order, to a new AlertContent.
 */
package com.brasazo.impasse

import android.content.Context
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import java.io.File

/**
 * eventName and openDialog are Compose state, so any write to them recomposes whatever reads them,
 * this dialog included.
 */
internal class SettingsFieldsDialogSurface(private val eventName: MutableState<String>,
                                           private val secondaryColor: Color,
                                           private val openDialog: MutableState<Boolean>,
                                           private val activity: SettingsActivity,
                                           private val databaseFile: File,
                                           private val sessionManager: SessionManager,
                                           private val hapticFeedback: HapticFeedback,
                                           private val context: Context) {

    @Composable
    operator fun invoke() {

        // Large shape and the alert-dialog tonal elevation give the surface the standard dialog
        // look.
        Surface(
            modifier = Modifier
                .wrapContentWidth()
                .wrapContentHeight(),
            shape = MaterialTheme.shapes.large,
            tonalElevation = AlertDialogDefaults.TonalElevation
        ) {

            // The trailing () calls the freshly built AlertContent; without it only the object is
            // created and nothing is drawn inside the surface.
            AlertContent(
                eventName,
                secondaryColor,
                openDialog,
                activity,
                databaseFile,
                sessionManager,
                hapticFeedback,
                context
            )()
        }

    }
}

/*
 * Click handler that ignores the row index, opening the shared confirmation dialog and tagging it
 * as the delete-passwords event.
 */
package com.brasazo.impasse

import androidx.compose.runtime.MutableState

internal class SettingsFieldsDeleteClick(private val openDialog: MutableState<Boolean>,
                                      private val eventName: MutableState<String>) : Function1<Int, Unit> {

    override fun invoke(index: Int) {

        openDialog.value = true
        eventName.value = "Delete Passwords"
    }
}

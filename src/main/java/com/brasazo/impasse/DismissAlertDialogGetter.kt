package com.brasazo.impasse

import androidx.compose.runtime.MutableState

internal class DismissAlertDialogGetter(
    private val dismissAlertDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Back or a tap outside closes the dialog that this state shows.
        dismissAlertDialog.value = false
    }
}

package com.brasazo.impasse

import androidx.compose.runtime.MutableState

internal class DismissAlertDialogGetter(
    private val dismissAlertDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Reads the state without writing it; the value is discarded because invoke returns Unit.
        dismissAlertDialog.value
    }
}

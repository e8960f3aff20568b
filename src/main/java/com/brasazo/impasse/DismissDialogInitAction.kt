/*
 * Copies a stored entry into the dialog's state holders and opens the dialog read-only, as a click
 * handler.
 */
package com.brasazo.impasse

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

/**
 * Initializes variables before opening the password dialog
 */
class DismissDialogInitAction(
    private val isPasswordDialogEditable: Ref.BooleanRef,
    private val password: Password,
    private val category: MutableState<String>,
    private val description: MutableState<String>,
    private val passUserName: MutableState<String>,
    private val passPassword: MutableState<String>,
    private val openDialogWindow: MutableState<Boolean>,

    ) : () -> Unit {
    override fun invoke() {
        // This is a plain Ref, not snapshot state, so this write alone triggers no recomposition.
        isPasswordDialogEditable.element = false
        category.value = password.category!!
        description.value = password.description!!
        passUserName.value = password.userName!!
        passPassword.value = password.password!!
        // Set last: a null field throws at its !! before the dialog opens, leaving earlier fields
        // already overwritten.
        openDialogWindow.value = true
    }
}

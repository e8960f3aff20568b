/*
 * Stores each edited user name exactly as given, with no length limit or trimming; login trims it
 * later.
 */
package com.brasazo.impasse

import androidx.compose.runtime.MutableState

internal class UserNameUpdater(
    private val userName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        userName.value = text
    }
}

/*
 * When invoked, empties the four form states it was built with, and can be passed wherever a () ->
 * Unit callback is expected. It writes the values inside the holders and never replaces the
 * holders themselves.
 */
package com.brasazo.impasse

import androidx.compose.runtime.MutableState

class ClearFieldsAction(private val category: MutableState<String>,
                        private val description: MutableState<String>,
                        private val userName: MutableState<String>,
                        private val password: MutableState<String>)
    : () -> Unit {
    override fun invoke() {
        category.value = ""
        description.value = ""
        userName.value = ""
        password.value = ""
    }
}

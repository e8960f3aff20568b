/*
 * Closes a dropdown by clearing the shared expanded flag when invoked.
 */
package com.brasazo.impasse

import androidx.compose.runtime.MutableState

class CloseExpanded(private val expanded: MutableState<Boolean>) : () -> Unit {
	override fun invoke() {
		expanded.value = false
	}
}

/*
 * Flips the shared expanded flag on each call, whatever Boolean is passed in.
 */
package com.brasazo.impasse

import androidx.compose.runtime.MutableState

class ExpandedToggle(private val expanded: MutableState<Boolean>) : (Boolean) -> Unit {
	override fun invoke(isExpanded: Boolean) {
		expanded.value = !expanded.value
	}
}

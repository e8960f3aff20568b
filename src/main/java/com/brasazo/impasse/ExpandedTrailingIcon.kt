/*
 * Draws an icon that flips the shared expanded flag on every tap, so any composable reading the
 * same state opens or closes along with it.
 */
package com.brasazo.impasse

import androidx.compose.foundation.clickable
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

@Composable
fun ExpandedTrailingIcon(icon: ImageVector, expanded: MutableState<Boolean>) {
	Icon(imageVector = icon,
		contentDescription = "contentDescription",
		modifier = Modifier.clickable { expanded.value = !expanded.value })
}

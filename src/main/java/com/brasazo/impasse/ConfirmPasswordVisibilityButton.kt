/*
 * Draws a 30 dp icon button that flips a shared Boolean state on each tap, choosing the icon and
 * its description from the current value.
 */
package com.brasazo.impasse

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
internal fun ConfirmPasswordVisibilityButton(confirmPasswordVisible: MutableState<Boolean>) {
    val iconPainter = if (confirmPasswordVisible.value) {
        painterResource(R.drawable.baseline_visibility_24)
    } else {
        painterResource(R.drawable.baseline_visibility_off_24)
    }
    // The description names what a tap will do: true means visible, so the label offers to hide.
    val description = if (confirmPasswordVisible.value) "Hide password" else "Show password"
    IconButton(onClick = { confirmPasswordVisible.value = !confirmPasswordVisible.value }) {
        Icon(
            iconPainter, description, modifier = Modifier.size(30.dp)
        )
    }
}

/*
 * Draws a 30 dp icon button whose icon and content description follow a shared Boolean state, and
 * flips that state on each tap. Because the state is a MutableState, a tap recomposes this button
 * and every other composable reading the same holder.
 */
package com.brasazo.impasse

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * A button that toggles password visibility.
 *
 * @param passwordVisible State that determines whether the password is visible or hidden.
 */
@Composable
internal fun PasswordVisibilityButton(passwordVisible: MutableState<Boolean>) {
    val image: Painter
    val description: String
    // When the state is true, the baseline_visibility_24 drawable is shown with the label "Hide
    // password", so the label names what the next tap does.
    if (passwordVisible.value) {
        image = painterResource(id = R.drawable.baseline_visibility_24)
        description = "Hide password"
    } else {
        image = painterResource(id = R.drawable.baseline_visibility_off_24)
        description = "Show password"
    }
    IconButton(onClick = { passwordVisible.value = !passwordVisible.value })
    { Icon(painter = image, description, modifier = Modifier.size(30.dp))}
}

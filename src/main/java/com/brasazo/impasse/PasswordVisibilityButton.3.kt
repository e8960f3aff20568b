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
internal fun PasswordVisibilityButton(passwordVisible: MutableState<Boolean>) {
    // The icon and label follow the flag, and the label names what a tap will do.
    val iconPainter = if (passwordVisible.value) {
        painterResource(R.drawable.baseline_visibility_24)
    } else {
        painterResource(R.drawable.baseline_visibility_off_24)
    }
    val description = if (passwordVisible.value) "Hide password" else "Show password"
    // Each tap flips the shared flag, and recomposition then swaps the icon and label.
    IconButton(onClick = { passwordVisible.value = !passwordVisible.value }) {
        Icon(
            iconPainter, description, modifier = Modifier.size(30.dp)
        )
    }
}

package com.brasazo.impasse

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
internal fun PasswordVisibilityToggle(passwordVisible: MutableState<Boolean>) {
    // The icon shows the current state, while the label names what a tap will do.
    val image = if (passwordVisible.value) {
        painterResource(R.drawable.baseline_visibility_24)
    } else {
        painterResource(R.drawable.baseline_visibility_off_24)
    }
    val description = if (passwordVisible.value) {
        "Hide password"
    } else {
        "Show password"
    }
    // Keyed on the state object, so one click lambda is reused across recompositions and rebuilt
    // only when a different state is passed in.
    val togglePassword = remember(passwordVisible) {
        { passwordVisible.value = !passwordVisible.value }
    }
    IconButton(onClick = togglePassword) {
        Icon(
            painter = image,
            contentDescription = description,
            modifier = Modifier.size(30.dp)
        )
    }
}

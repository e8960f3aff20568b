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
internal fun PasswordVisibilityToggle(passwordVisible: MutableState<Boolean>) {
    // Icon and label follow the shared flag, so the label names the action a tap performs.
    val image = if (passwordVisible.value) painterResource(id = R.drawable.baseline_visibility_24)
        else painterResource(id = R.drawable.baseline_visibility_off_24)
    val description = if (passwordVisible.value) "Hide password" else "Show password"
    // Flipping the shared state recomposes this icon and any field that reads the same flag.
    IconButton(onClick = { passwordVisible.value = !passwordVisible.value}) {
        Icon(
            painter = image,
            contentDescription = description,
            modifier = Modifier.size(30.dp)
        )
    }

}

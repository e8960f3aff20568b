package com.brasazo.impasse

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.painterResource

internal class PasswordVisibilityButton(
    private val passwordVisible: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val image = if (LoginActivity.getPasswordVisible(passwordVisible)) {
            painterResource(id = R.drawable.baseline_visibility_24)
        } else {
            painterResource(id = R.drawable.baseline_visibility_off_24)
        }
        // The description names the action a click performs: "Hide password" while the password is
        // visible.
        val description = if (LoginActivity.getPasswordVisible(passwordVisible)) {
            "Hide password"
        } else {
            "Show password"
        }
        // Keyed on the state object, so the same toggle is reused across recompositions.
        val onClick = remember(passwordVisible) {
            PasswordVisibilityToggle(passwordVisible)
        }
        IconButton(onClick = onClick) {
            PasswordVisibilityIcon(
                image = image,
                description = description
            ).invoke()
        }
    }
}

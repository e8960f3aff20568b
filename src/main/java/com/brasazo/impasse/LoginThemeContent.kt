package com.brasazo.impasse

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import com.brasazo.impasse.ui.theme.ImPasseTheme
import java.io.File

@Composable
fun LoginThemeContent(databaseFile: File, context: LoginActivity) {
    // Dark mode follows the current system setting rather than any stored preference.
    ImPasseTheme(darkTheme = isSystemInDarkTheme()) {
        // A surface container using the 'background' color from the theme
        LoginSurfaceContent(databaseFile, context)
    }
}

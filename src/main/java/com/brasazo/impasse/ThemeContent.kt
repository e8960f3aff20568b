/*
 * Wraps the password screen in the app theme, following the system dark-mode setting, and renders
 * the full-screen surface content inside it.
 */
package com.brasazo.impasse

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import com.brasazo.impasse.ui.theme.ImPasseTheme
import java.io.File

internal class ThemeContent (
    private val databaseFile: File,
    private val activity: ViewPasswordsActivity
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ImPasseTheme(
            darkTheme = isSystemInDarkTheme(),
            content = { SurfaceContent(databaseFile, activity)() }
        )
    }
}

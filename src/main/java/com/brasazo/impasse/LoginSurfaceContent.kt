package com.brasazo.impasse

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import java.io.File

/** Surface composable that hosts the composables making up the login screen.*/

@Composable
fun LoginSurfaceContent(databaseFile: File, context: LoginActivity) {
    // A surface container using the 'background' color from the theme
    Surface(
        modifier = Modifier.fillMaxSize(),
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.background,
        contentColor = contentColorFor(MaterialTheme.colorScheme.background)
    ) {
        // Everything on the login screen is drawn inside this full-size surface, so it inherits
        // the theme's background colour and the matching content colour.
        LoginScreenContent(
            databaseFile,
            context
        )// Launch composables that will display login screen.
    }
}

/*
 * Builds the login screen body. It gets an ImpasseViewModel and asks it to load the selected theme
 * and all users from the database file. It then starts the biometric prompt and draws the login
 * composables.
 */
package com.brasazo.impasse

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import java.io.File

@Composable
fun LoginScreenContent(databaseFile: File, context: LoginActivity) {
    val impasseViewModel: ImpasseViewModel = viewModel()
    impasseViewModel.getSelectedTheme(databaseFile)
    impasseViewModel.getAllUsers(databaseFile)
    // This call sits in the composable body, so it runs on every composition.
    context.runBiometricPrompt(databaseFile, impasseViewModel)// Prompt for biometric authentication.
    context.DisplayLoginScreen(
        databaseFile,
        impasseViewModel
    )// Launch composables that will display login screen.
}

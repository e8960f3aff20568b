/*
 * Composable entry for the settings screen: it gets the shared ImpasseViewModel, has it load the
 * stored theme from the activity's database file, then hands both to DisplaySettingsScreen.
 */
package com.brasazo.impasse

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel

class SettingsActivityContent(private val activity: SettingsActivity) {

    @Composable
    operator fun invoke() {

        //Obtain the view model object
        val viewModelImpasse: ImpasseViewModel = viewModel<ImpasseViewModel>()

        //Retrieve any previously selected theme
        viewModelImpasse.getSelectedTheme(activity.databaseFile)

        activity.DisplaySettingsScreen(activity.databaseFile, viewModelImpasse)

    }
}

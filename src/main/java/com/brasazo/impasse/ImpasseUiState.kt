/*
 * Holds one immutable snapshot of the data the screens show: stored passwords, users, categories,
 * the generated password, session names and the theme.
 */
package com.brasazo.impasse

/**
 * Every field defaults to empty, so ImpasseUiState() is a valid starting state.
 */
data class ImpasseUiState(
    val allPasswords: List<Password> = ArrayList(),
    val allUsers : ArrayList<List<String>> = ArrayList(),
    val allCategories : ArrayList<String> = ArrayList(),
    val allPasswordCategories : ArrayList<String> = ArrayList(),
    val allCategoriesAndCount : HashMap<String, Int> = HashMap(),
    val popularCategories : ArrayList<String> = ArrayList(),
    val categoriedStoredPasswords : ArrayList<Password> = ArrayList(),
    val generatedPassword : String = "",
    val currentUserName : String = "",
    val currentMasterPassword : String = "",
    val selectedTheme : String = ""
)

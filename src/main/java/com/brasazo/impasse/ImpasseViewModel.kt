/*
 * Loads passwords, users, categories and the theme from a database file through DatabaseHelper,
 * and publishes each result by copying it into one ImpasseUiState that is exposed read-only as
 * uiState. The stored-password queries and getAllPasswordCategories pass the user name and master
 * password from SessionManager, so a session must exist first. Most loads run on the caller's
 * thread; only getAllUsers launches on coroutineScope, which onCleared cancels.
 */
package com.brasazo.impasse

import androidx.lifecycle.ViewModel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ImpasseViewModel : ViewModel() {

    companion object {
        /**
         * Lives in the companion, so one value is shared by every ImpasseViewModel in the process.
         */
        var savedTheme: String? = null //Theme used while no master password is in the session
    }

    /**
     * Only this class writes the state; uiState is a read-only view of the same flow.
     */
    private val _uiState = MutableStateFlow(ImpasseUiState())
    val uiState : StateFlow<ImpasseUiState> = _uiState.asStateFlow()

    val databaseHelper : DatabaseHelper = DatabaseHelper()
    val sessionManager : SessionManager = SessionManager.getInstance()
    /**
     * Jobs launched here run on the main dispatcher and live until onCleared cancels them.
     */
    val coroutineScope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * The !! assertions throw NullPointerException when the session has no user name or master
     * password, and the same holds for the other session-based loads below.
     */
    fun getAllStoredPasswords(databaseFile: File) {
        val passwordList = databaseHelper.getAllStoredPasswords(
            databaseFile,
            sessionManager.getSessionUserName()!!,
            sessionManager.getSessionMasterPassword()!!
        )
        _uiState.update { currentState ->
            currentState.copy(
                allPasswords = passwordList
            )
        }

    }

    fun getAllUsers(databaseFile: File) {
        coroutineScope.launch {
            val usersList = databaseHelper.getImpasseUsers(databaseFile)
            _uiState.update { currentState ->
                currentState.copy(
                    allUsers = usersList,
                )
            }
        }
    }

    fun getAllPasswordCategories(databaseFile: File) {
        val categoriesList = databaseHelper.getAllPasswordCategories(
            databaseFile,
            sessionManager.getSessionUserName()!!,
            sessionManager.getSessionMasterPassword()!!)
        _uiState.update { currentState ->
            currentState.copy(
                allPasswordCategories = categoriesList
            )
        }
    }

    fun getAllCategories(databaseFile: File) {
        val categoriesList = databaseHelper.getAllCategories(databaseFile)
        _uiState.update { currentState ->
            currentState.copy(
                allCategories = categoriesList
            )
        }
    }

    fun getAllCategoriedPasswords(databaseFile: File, category: String) {
        val categoriedStoredPasswordsList = databaseHelper.getCategoriedStoredPasswords(
            databaseFile, category,
            sessionManager.getSessionUserName()!!,
            sessionManager.getSessionMasterPassword()!!
        )
        _uiState.update { currentState ->
            currentState.copy(
                categoriedStoredPasswords = categoriedStoredPasswordsList
            )
        }
    }

    /**
     * Without a master password, the theme is savedTheme, or else the first value of the first
     * default-theme row. With a master password, it is the first value of the first selected-theme
     * row, so whichever query is used must return a non-empty first row.
     */
    fun getSelectedTheme(databaseFile: File) {
        var selectedTheme  = ""
        if(sessionManager.getSessionMasterPassword() == null) {
            if(savedTheme == null) {
                selectedTheme = databaseHelper.getDefaultTheme(databaseFile)[0][0]
            } else {
                selectedTheme = savedTheme as String
            }
        } else {
            selectedTheme = databaseHelper.getSelectedTheme(databaseFile, sessionManager.getSessionMasterPassword()!!)[0][0]
        }
        _uiState.update { currentState ->
            currentState.copy(
                selectedTheme = selectedTheme
            )
        }
    }

    /** Loads still running end with the view model. */
    override fun onCleared() {
        coroutineScope.cancel()
    }
}

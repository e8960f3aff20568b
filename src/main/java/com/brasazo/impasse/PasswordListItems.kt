/*
 * Builds the rows of a lazy password list. Each time the list scope is populated, it first
 * refreshes the shared card colours. It then registers one row per password, taking the count,
 * keys, content types and row content from one snapshot of the current list.
 */
package com.brasazo.impasse

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.platform.ClipboardManager
import java.io.File
import kotlin.jvm.internal.Ref

internal class PasswordListItems (
    private val colorList: Ref.ObjectRef<ArrayList<Color>>,
    private val activity: ViewPasswordsActivity,
    private val databaseFile: File,
    private val passwordsList: Ref.ObjectRef<List<Password>>,
    private val haptic: HapticFeedback,
    private val isPasswordDialogEditable: Ref.BooleanRef,
    private val category: MutableState<String>,
    private val description: MutableState<String>,
    private val passUserName: MutableState<String>,
    private val passPassword: MutableState<String>,
    private val openDialogWindow: MutableState<Boolean>,
    private val selectedTheme: String,
    private val allCategories: ArrayList<String>,
    private val clipboardManager: ClipboardManager,
    private val context: Context
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Reassigned before the row content is created, so the Ref handed to PasswordItemContent
        // already holds colours for the current list.
        colorList.element = activity.passwordCardColorConverter(databaseFile, passwordsList.element)
        // Read once, so every row index refers to the same list even if passwordsList.element is
        // later replaced.
        val items = passwordsList.element
        val itemContent = PasswordItemContent(items, passwordsList, colorList, activity, databaseFile, haptic, isPasswordDialogEditable, category, description, passUserName, passPassword, openDialogWindow, selectedTheme, allCategories, clipboardManager, context)
        // Each row's lambda passes its item scope and index to the single shared item content.
        scope.items(items.size, KeyAtIndex(PasswordSearchKeySelector, items), ContentTypeAtIndex(NullContentType, items)) { index -> itemContent(this, index) }
    }
}

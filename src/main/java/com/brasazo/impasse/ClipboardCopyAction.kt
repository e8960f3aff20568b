/*
 * Copies an entry's password to the clipboard and shows a toast, as a no-argument click handler.
 */
package com.brasazo.impasse

import android.content.Context
import android.widget.Toast
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

class ClipboardCopyAction(
    private val clipboardManager: ClipboardManager, private val password: Password, private val context:Context
)
    : () -> Unit {
    override fun invoke() {
        //Copies the password to the clipboard
        clipboardManager.setText(AnnotatedString(password.password!!))
        // Runs only if setText succeeded; a null password throws at the !! first.
        Toast.makeText(
            context,
            "Copied to clipboard",
            Toast.LENGTH_SHORT
        ).show()
    }
}

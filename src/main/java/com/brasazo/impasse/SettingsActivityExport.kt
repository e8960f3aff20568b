/*
 * Writes the stored passwords to a file the user picked. The destination URI comes from the result
 * Intent, the records are read from the database using the session master password and passed to
 * extractToCSV, and a toast reports the outcome.
 */
package com.brasazo.impasse

import android.content.ContentResolver
import android.content.Intent
import android.os.Environment
import android.widget.Toast
import java.io.BufferedOutputStream

internal suspend fun SettingsActivity.exportPasswordsToFile(data: Intent?, contentResolver: ContentResolver) {

    val uri = data?.data

    // With no URI, or when the resolver returns no stream, nothing is written and no toast
    // appears.
    uri?.let {

        contentResolver.openOutputStream(uri, "w")?.use { outputStream ->

            BufferedOutputStream(outputStream).use { bufferedWriter ->

                val recordsList = databaseHelper.extractPasswordData(
                    databaseFile, sessionManager.sessionMasterPassword!!
                )

                // The session master password above must be non-null, or the !! throws; the
                // Boolean returned here alone decides which toast is shown.
                val response = extractToCSV(recordsList, bufferedWriter)

                if (response) {

                    // Toasts must be shown on the UI thread, so both branches post through
                    // runOnUiThread.
                    runOnUiThread {
                        Toast.makeText(
                            applicationContext, "Data exported to " +
                                    "${Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOWNLOADS
                                    )}", Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    runOnUiThread {
                        Toast.makeText(
                            applicationContext,
                            "Data not exported!", Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
    }
}

package com.brasazo.impasse

import android.content.ContentResolver
import android.content.Intent
import android.widget.Toast
import java.io.BufferedReader
import java.io.InputStreamReader

internal suspend fun SettingsActivity.importPasswordsFromFile(data: Intent?, contentResolver: ContentResolver, recordsList: ArrayList<List<String>>) {

    //Read content file
    val uri = data?.data

    uri?.let {

        contentResolver.openInputStream(uri)?.use { inputStream ->

            BufferedReader(InputStreamReader(inputStream)).use {

                //the first line holds the header and is skipped
                var line = it.readLine()

                while (line != null) {

                    line = it.readLine()
                    line?.let {
                        recordsList.add(line.split(","))
                    }
                }
            }
        }
    }

    //write passwords to database
    val result = databaseHelper.importPasswordData(
        databaseFile, sessionManager.sessionUserName!!,
        sessionManager.sessionMasterPassword!!, recordsList
    )

    if (result) {
        runOnUiThread {
            Toast.makeText(
                applicationContext, "Imported passwords from file.",
                Toast.LENGTH_LONG
            ).show()
        }

    } else {
        runOnUiThread {
            Toast.makeText(
                applicationContext,
                "Passwords not imported from file.  Only CSV file format accepted.", Toast.LENGTH_LONG
            ).show()
        }
    }
}

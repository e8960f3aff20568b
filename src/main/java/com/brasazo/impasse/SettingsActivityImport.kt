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
                    // A quoted field may hold a line break: its record goes on until the quotes close.
                    while (line != null && line.count { c -> c == '"' } % 2 == 1) line += "\n" + (it.readLine() ?: break)
                    // A blank line, such as a trailing one, holds no record.
                    line?.takeIf { record -> record.isNotBlank() }?.let {
                        recordsList.add(csvRecord(line))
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

// Splits one CSV record at the commas outside quotes; a quoted field's doubled quote stands for one.
private fun csvRecord(record: String): List<String> {
    val fields = arrayListOf<String>()
    val field = StringBuilder()
    var quoted = false
    var i = 0
    while (i < record.length) {
        val c = record[i]
        when {
            quoted && c == '"' && record.getOrNull(i + 1) == '"' -> field.append(c).also { i++ }
            c == '"' -> quoted = !quoted
            c == ',' && !quoted -> fields.add(field.toString()).also { field.clear() }
            else -> field.append(c)
        }
        i++
    }
    fields.add(field.toString())
    return fields
}

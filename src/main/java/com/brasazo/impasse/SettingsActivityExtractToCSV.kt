package com.brasazo.impasse

import android.util.Log
import java.io.IOException
import java.io.OutputStream

internal suspend fun SettingsActivity.writeCsvRecords(recordsList: ArrayList<List<String>>, bufferedWriter: OutputStream): Boolean {

    var ret = false

    //data content to write to file
    val header = listOf("category", "description", "userName", "password")

    try {

        bufferedWriter.write((header[0] + "," + header[1] + "," + header[2] + ","
                + header[3]).toByteArray())
        bufferedWriter.write("\n".toByteArray())

        recordsList.forEach { data ->

            bufferedWriter.write((csvField(data[0]) + "," + csvField(data[1]) + "," + csvField(data[2]) + ","
                    + csvField(data[3])).toByteArray())
            bufferedWriter.write("\n".toByteArray())
        }
        bufferedWriter.flush()
        ret = true

    } catch (e: IOException) {
        Log.w(tag, "Unable to read/write to file", e)
    }

    return ret
}

// A field holding a comma, a quote or a line break is quoted, its quotes doubled, so it reads back whole.
private fun csvField(value: String): String =
    if (value.any { it in ",\"\r\n" }) "\"" + value.replace("\"", "\"\"") + "\"" else value

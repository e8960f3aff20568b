/*
 * Starting activity. It loads the SQLCipher native library, then in a main-thread coroutine runs
 * database setup on the impasse.db path and starts LoginActivity. If the setup throws, the error
 * is only logged and no navigation happens.
 */
package com.brasazo.impasse

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    private val coroutineScope = CoroutineScope(Job() + Dispatchers.Main)
    private val databaseHelper: DatabaseHelper = DatabaseHelper()
    private val tag = "MainActivity"

    // The starting Activity that will navigate to the Login screen.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val databaseFile = this.getDatabasePath("impasse.db")
        // The library is loaded synchronously before the coroutine is launched, so it is in place
        // before database setup runs.
        System.loadLibrary("sqlcipher")// Load the SQLCipher Library.
        coroutineScope.launch {
            try {
                databaseHelper.onCreate(databaseFile)
                val intent = Intent(this@MainActivity, LoginActivity::class.java)
                // The activity is started only after databaseHelper.onCreate returns without an
                // exception.
                startActivity(intent)
            } catch (e: Exception) {
                Log.e(tag, "Unable to access database to perform onCreate function.", e)
            }
        }
    }
}

/*
 * Returns a fresh MutableState<Boolean> set to false on each call, so no two callers share one
 * holder.
 */
package com.brasazo.impasse

import androidx.compose.runtime.mutableStateOf

internal object IsExistingPasswordDefault : Function0<androidx.compose.runtime.MutableState<Boolean>> {
    override fun invoke(): androidx.compose.runtime.MutableState<Boolean> {
        return mutableStateOf(false)
    }

}

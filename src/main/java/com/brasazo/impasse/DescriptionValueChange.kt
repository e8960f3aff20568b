/*
 * Wraps a Compose string state as a text-change callback that stores every input unchanged.
 */
package com.brasazo.impasse

import androidx.compose.runtime.MutableState

class DescriptionValueChange(
    private val description: MutableState<String>
) : Function1<String, Unit> {
    /**
     * Unlike the user name and password handlers, this has no 60-character limit and sets no error
     * flag.
     */
    override operator fun invoke(text: String) {
        // Update description with input.
        description.value = text
    }
}

/*
 * Wraps a theme name in a no-argument handler that only reports it.
 */
package com.brasazo.impasse

 private fun SelectThemeAction(onOptionSelected: (String) -> Unit,
    theme: String) : () -> Unit {
    return { onOptionSelected(theme) }
}

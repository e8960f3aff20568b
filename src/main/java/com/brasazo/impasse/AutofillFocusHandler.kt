/*
 * Ties autofill to focus: gaining focus requests autofill for the node, and losing it cancels that
 * request.
 */
package com.brasazo.impasse

@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
internal class AutofillFocusHandler(
    private val autofill: androidx.compose.ui.autofill.Autofill?,
    private val autoFillNode: androidx.compose.ui.autofill.AutofillNode
) : (androidx.compose.ui.focus.FocusState) -> Unit {
    override fun invoke(focusState: androidx.compose.ui.focus.FocusState) {
        // With no autofill service, the handler does nothing on any focus change.
        autofill?.apply {
            if (focusState.isFocused) {
                requestAutofillForNode(autoFillNode)
            } else {
                cancelAutofillForNode(autoFillNode)
            }
        }
    }
}

package com.brasazo.impasse

// Ignores text edits on the read-only category field.
object NoOpStringHandler : (String) -> Unit {
	/**
	 * Left empty so the read-only field never changes its text.
	 */
	override fun invoke(text: String) {}
}

package com.brasazo.impasse

/**
 * Returns the key of the item in [items] at the given index
 */
internal class KeyAtIndex(
    private val key: (item: Password) -> Any,
    private val items: List<Password>
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index is outside items; keys are never null.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

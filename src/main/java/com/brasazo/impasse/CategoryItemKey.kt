/*
 * Wraps a per-item key function so a caller can look up an item's key by its index in a fixed item
 * list.
 */
package com.brasazo.impasse

private class CategoryItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {

    override fun invoke(index: Int) = key(items[index])
}

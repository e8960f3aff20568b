/*
 * Wraps a per-item content-type function so a caller can look up an item's content type by its
 * index in a fixed item list.
 */
package com.brasazo.impasse

private class CategoryContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {

    override fun invoke(index: Int) = contentType(items[index])
}

package com.brasazo.impasse

/**
 * Returns the content type of the item in [items] at the given index
 */
internal class ContentTypeAtIndex(
    private val contentType: ((item: Password) -> Any?),
    private val items: List<Password>
) : (Int) -> Any? {
    /**
     * Same index rule as KeyAtIndex, but a null content type is allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

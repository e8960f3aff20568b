package com.brasazo.impasse

/**
 * Default content type for the lazy list items: returns null for every item.
 */
internal val NullContentType = { _: Any? -> null }

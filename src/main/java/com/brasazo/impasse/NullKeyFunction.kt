package com.brasazo.impasse

/**
 * Default content type for the lazy list items: returns null for every item.
 */
internal val NullKeyFunction = { _: Any? -> null }

/*
 * Maps an index to contentType of that item in items. An index outside items throws.
 */
package com.brasazo.impasse

internal class ThemeItemContentTypeLookup(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
          return contentType(items[index])
         }
}

/*
 * Maps an index to the key of that item in items. Out-of-range indexes throw.
 */
package com.brasazo.impasse

internal class ThemeItemKeyLookup(
  private val key: (Any?) -> Any,
  private val items: List<Any?>,
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any {
          return key(items[index])
        }
}

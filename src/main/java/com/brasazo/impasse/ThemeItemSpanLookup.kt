/*
 * Adapts an item-based span function into a grid span callback taking an index, by looking up that
 * index in items.
 */
package com.brasazo.impasse

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class ThemeItemSpanLookup(
  private val span: LazyGridItemSpanScope.(Any?) -> GridItemSpan,
  private val items: List<Any?>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
  override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
          // span is an extension lambda, so it runs with the given scope as its receiver.
          return scope.span(items[index])
        }
}

/*
 * Turns a span function that takes an item into one that takes a span scope and an index. The
 * index is looked up in the fixed item list, and the scope is passed through to the span function
 * unchanged.
 */
package com.brasazo.impasse

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class CategoryItemSpan(
    private val span: LazyGridItemSpanScope.(Any) -> GridItemSpan,
    private val items: List<Any>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {

    override fun invoke(scope: LazyGridItemSpanScope, index: Int) = span(scope, items[index])
}

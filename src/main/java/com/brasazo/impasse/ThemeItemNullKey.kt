package com.brasazo.impasse

/**
 * A function that ignores its item and always returns null.
 */
internal object ThemeItemNullKey : Function1<Any?, Any?> {
  override fun invoke(item: Any?): Any? {
          return null
        }
}

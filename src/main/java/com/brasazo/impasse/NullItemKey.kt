/*
 * A function object that returns a null key for any item, including null.
 */
package com.brasazo.impasse

private object NullItemKey: (Any?) -> Nothing? {

    override fun invoke(item: Any?) = null
}

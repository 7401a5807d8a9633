/*
 * Maps a list index to key applied to the item at that position.
 */
package com.learn.hokkien.ui.search

private class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = key(items[index])
}

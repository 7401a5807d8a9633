/*
 * Maps a list index to contentType applied to that item; out-of-range indices throw.
 */
package com.learn.hokkien.ui.search

private class ItemContentTypeLookup(
    private val contentType: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = contentType(items[index])
}

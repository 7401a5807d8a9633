/*
 * Function object that ignores its argument and always returns null.
 */
package com.learn.hokkien.ui.search

private object ItemKeyDefault : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

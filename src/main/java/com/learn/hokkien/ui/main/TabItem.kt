/*
 * Pairs a tab label resource with its inactive and active icon resources.
 */
package com.learn.hokkien.ui.main

internal data class TabItem(
    val labelRes: Int,
    val iconRes: Int,
    val activeIconRes: Int,
)

/*
 * Holds three Int resource ids; private, so it is usable only within this file.
 */
package com.learn.hokkien.ui.subscription

private data class FeatureItem(
    val iconRes: Int,
    val titleRes: Int,
    val descRes: Int
)

/*
 * Holds three Int resource ids; internal, so it is usable within this module.
 */
package com.learn.hokkien.ui.subscription

internal data class FeatureItem(
    val iconRes: Int,
    val titleRes: Int,
    val descRes: Int
)

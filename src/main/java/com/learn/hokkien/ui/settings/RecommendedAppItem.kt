/*
 * Bundles the resources and link that describe one recommended app for display in settings.
 */
package com.learn.hokkien.ui.settings

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

internal data class RecommendedAppItem(
    @StringRes val nameRes: Int,
    @StringRes val descRes: Int,
    @DrawableRes val iconRes: Int,
    val url: String
)

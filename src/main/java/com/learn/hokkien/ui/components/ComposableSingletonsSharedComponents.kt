/*
 * Holds one reusable composable that draws a back-arrow icon tinted with the theme's primary text
 * color; its fixed content description labels the icon for screen readers.
 */
package com.learn.hokkien.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.learn.hokkien.ui.theme.AppColors

@Suppress("unused")
object ComposableSingletonsSharedComponentsKt {
    // Back arrow icon used by navigation buttons.
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            "返回",
            tint = AppColors.textPrimary,
        )
    }
}

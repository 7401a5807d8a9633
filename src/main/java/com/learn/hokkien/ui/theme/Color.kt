/*
 * Holds fixed tab capsule colors and the light/dark color picker.
 */
package com.learn.hokkien.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val TabCapsuleGradientStart = Color(0xFFCCFFCC)
val TabCapsuleGradientEnd   = Color(0xFF65FDE1)

/**
 * Arguments are 0xAARRGGBB longs; light comes first, dark second.
 */
@Composable
fun adaptiveColor(light: Long, dark: Long) =
    if (isSystemInDarkTheme()) Color(dark) else Color(light)

/*
 * Wraps app content in a Material 3 theme, choosing the dark or light palette from a flag that
 * defaults to the system setting. It also applies the shared Typography and shrinks the whole UI
 * by scaling screen density. The scaled density is provided inside MaterialTheme, so only the
 * wrapped content sees it.
 */
package com.learn.hokkien.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

/**
 * Overall UI scale applied to the screen density for all themed content.
 */
private const val UI_SCALE = 0.9f

private val DarkColorScheme = darkColorScheme(
    primary = Color(0xFF00E5A8),
    background = Color(0xFF000000),
    onBackground = Color(0xFFFFFFFF),
    surface = Color(0xFF1C1C1E),
    onSurface = Color(0xFFFFFFFF)
)

private val LightColorScheme = lightColorScheme(
    primary = Color(0xFF00D49A),
    background = Color(0xFFF7F8FA),
    onBackground = Color(0xFF000000),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF000000)
)

@Composable
fun HokkienTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    val currentDensity = LocalDensity.current
    // Only density is scaled, so on a 3.0 device it becomes 2.7 and 100.dp draws as 270 px. Text
    // shrinks too, because sp converts through density, while the user's fontScale is copied as
    // is.
    val scaledDensity = Density(
        density = currentDensity.density * UI_SCALE,
        fontScale = currentDensity.fontScale
    )

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = {
            CompositionLocalProvider(LocalDensity provides scaledDensity) {
                content()
            }
        }
    )
}

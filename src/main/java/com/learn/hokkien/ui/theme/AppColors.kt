/*
 * Centralises the app's palette as composable getters, each returning a light or dark variant
 * through adaptiveColor in Color.kt. Because every getter is @Composable, it can only be read
 * inside composition, and the choice follows the system dark-theme setting at that moment rather
 * than being cached.
 */
package com.learn.hokkien.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object AppColors {

    // 背景色
    val pageBackground @Composable get() = adaptiveColor(0xFFF7F8FA, 0xFF000000)
    val surface @Composable get() = adaptiveColor(0xFFFFFFFF, 0xFF1C1C1E)
    val mutedBackground @Composable get() = adaptiveColor(0xFFEFF0F7, 0xFF121212)
    val green @Composable get() = adaptiveColor(0xFF00D49A, 0xFF00E5A8)

    // 文字色
    val textPrimary @Composable get() = adaptiveColor(0xFF000000, 0xFFFFFFFF)
    val textSecondary @Composable get() = adaptiveColor(0xFF8A8A8E, 0xFF98989E)

    // TabBar 选中/未选中
    val tabSelected @Composable get() = Color(0xFF156743)
    val tabUnselected @Composable get() = adaptiveColor(0xFFAAAAAA, 0xFF8E8E93)

    // 学习模块环形渐变
    val homeGradientLeft @Composable get() = adaptiveColor(0xFFD6FFE2, 0xFF123322)
    val homeGradientRight @Composable get() = adaptiveColor(0xFFF9FFBC, 0xFF2A2E10)

    // Course Cell 背景色
    val courseButtonBackground @Composable get() = adaptiveColor(0xFFFFFFFF, 0xFF2C2C2E)

    // 装饰色
    val accent @Composable get() = adaptiveColor(0xFF33B380, 0xFF4DCC99)
    val fieldBackground @Composable get() = adaptiveColor(0xFFF7F8FA, 0xFF2C2C2E)
    val divider @Composable get() = adaptiveColor(0xFFF0F0F0, 0xFF38383A)
    val tertiaryText @Composable get() = adaptiveColor(0xFFCCCCCC, 0xFF5A5A5E)
    val greenTint @Composable get() = adaptiveColor(0xFFE6FBF4, 0xFF123A30)

    // 渐变色
    val gradientStart @Composable get() = adaptiveColor(0xFFD9F2D9, 0xFF334033)
    val gradientMiddle @Composable get() = adaptiveColor(0xFFFFFFFF, 0xFF262626)
    val gradientEnd @Composable get() = adaptiveColor(0xFFFFFAD9, 0xFF40331A)

    // 阴影
    val shadow @Composable get() = adaptiveColor(0x1A000000, 0x1AFFFFFF)

    // 设置分组图标容器
    val settingsIcon @Composable get() = adaptiveColor(0xFF262626, 0xFFFFFFFF)
}

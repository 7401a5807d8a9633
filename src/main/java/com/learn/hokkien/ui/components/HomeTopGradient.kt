/*
 * Paints a decorative backdrop for the top of the home screen: two colored glows that fade out
 * from the upper corners, plus a bottom strip that fades into the page background. The brushes are
 * built inside drawWithCache, so they are created again only when the draw size changes, not on
 * every frame.
 */
package com.learn.hokkien.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp

import com.learn.hokkien.ui.theme.AppColors

@Composable
fun HomeTopGradient(modifier: Modifier = Modifier) {
    val leftTint = AppColors.homeGradientLeft
    val rightTint = AppColors.homeGradientRight
    val edgeColor = AppColors.pageBackground

    Box(
        modifier = modifier.drawWithCache {
            // Runs from full left tint at the top-left corner to transparent. For example, on a
            // 1000×500 px box the gradient ends at (340, 470).
            val leftBrush = Brush.linearGradient(
                colors = listOf(leftTint, leftTint.copy(alpha = 0f)),
                start = Offset.Zero,
                end = Offset(size.width * 0.34f, size.height * 0.94f),
            )
            // Mirrors the left glow, starting from the top-right corner and ending at 40% of the
            // width and 80% of the height.
            val rightBrush = Brush.linearGradient(
                colors = listOf(rightTint, rightTint.copy(alpha = 0f)),
                start = Offset(size.width, 0f),
                end = Offset(size.width * 0.40f, size.height * 0.80f),
            )
            // The bottom fade always spans a fixed 80 dp, whatever the box height. On a box
            // shorter than that, startY is negative and the fade begins above the top edge.
            val edgeHeight = 80.dp.toPx()
            val bottomEdge = Brush.verticalGradient(
                colors = listOf(edgeColor.copy(alpha = 0f), edgeColor),
                startY = size.height - edgeHeight,
                endY = size.height,
            )

            // Draw order matters. The two glows are painted first and may overlap. The edge strip
            // goes on top so the bottom blends into the page background.
            onDrawBehind {
                drawRect(brush = leftBrush)
                drawRect(brush = rightBrush)
                drawRect(
                    brush = bottomEdge,
                    topLeft = Offset(0f, size.height - edgeHeight),
                    size = Size(size.width, edgeHeight),
                )
            }
        },
    )
}

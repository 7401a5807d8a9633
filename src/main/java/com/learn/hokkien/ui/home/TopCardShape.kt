/*
 * Outlines a card with rounded top-left and bottom corners. The top-right corner is instead a
 * quadratic curve that starts 1.2 notch radii left of the right edge and ends 0.8 notch radii
 * below the top.
 */
package com.learn.hokkien.ui.home

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

internal class TopCardShape(
    private val cornerRadius: Dp,
    private val concaveRadius: Dp,
) : Shape {

    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val w = size.width
        val h = size.height
        // Neither radius is limited to the given size here.
        val r = with(density) { cornerRadius.toPx() }
        val notch = with(density) { concaveRadius.toPx() }

        val path = Path()
        path.moveTo(0f, r)
        path.arcTo(Rect(0f, 0f, 2f * r, 2f * r), 180f, 90f, false)
        path.lineTo(w - 1.2f * notch, 0f)
        // The control point sits exactly at the corner (w, 0), so the curve bends toward that
        // corner between its two end points.
        path.quadraticTo(w, 0f, w, notch * 0.8f)
        path.lineTo(w, h - r)
        path.arcTo(Rect(w - 2f * r, h - 2f * r, w, h), 0f, 90f, false)
        path.lineTo(r, h)
        path.arcTo(Rect(0f, h - 2f * r, 2f * r, h), 90f, 90f, false)
        path.close()
        return Outline.Generic(path)
    }
}

/*
 * Outlines one half of a two-tab strip as the highlight for the selected tab: index 0 fills the
 * left half and any other index fills the right half. Each outline is a closed path with one
 * rounded outer top corner and a slanted inner edge around the horizontal midpoint.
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

internal class CategorySelectedTabShape(
    private val selectedIndex: Int,
    private val cornerRadius: Dp,
    private val slant: Dp,
) : Shape {

    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val w = size.width
        val h = size.height
        val mid = w / 2f
        // The corner radius is clamped so the arc fits within half the tab width and the full
        // height. For example, 30px on a 200x40 size gives min(30, 50, 20) = 20.
        val radius = minOf(with(density) { cornerRadius.toPx() }, w / 4f, h / 2f)
        val slantPx = with(density) { slant.toPx() }
        val path = Path()

        if (selectedIndex == 0) {
            path.moveTo(0f, radius)
            path.arcTo(Rect(0f, 0f, radius * 2f, radius * 2f), 180f, 90f, false)
            path.lineTo(mid - slantPx, 0f)
            path.lineTo(mid + slantPx, h)
            path.lineTo(0f, h)
            path.close()
        } else {
            path.moveTo(mid + slantPx, 0f)
            path.lineTo(w - radius, 0f)
            path.arcTo(Rect(w - radius * 2f, 0f, w, radius * 2f), 270f, 90f, false)
            path.lineTo(w, h)
            path.lineTo(mid - slantPx, h)
            path.close()
        }

        return Outline.Generic(path)
    }
}

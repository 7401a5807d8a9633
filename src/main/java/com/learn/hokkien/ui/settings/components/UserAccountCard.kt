/*
 * Draws the settings account card as one row: an avatar circle, a two-line identity column and an
 * action chip, all inside a rounded, elevated card. It holds no state of its own and reports taps
 * only through the two callbacks. The avatar and the identity column share onAvatarClick, so both
 * lead to the same action. isVip decides the chip's fill, text colour and whether it can be
 * tapped, and also the description's colour.
 */
package com.learn.hokkien.ui.settings.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.learn.hokkien.ui.theme.AppColors

/**
 * Account overview card at the top of the settings screen.
 *
 * Renders:
 *  - A tappable circular avatar showing a fixed character; tapping it
 *    invokes [onAvatarClick].
 *  - A primary + secondary identity line, also invoking [onAvatarClick]
 *    when tapped.
 *  - A right-anchored action chip. The chip is *not* tappable when the user
 *    is already VIP; otherwise tapping it invokes [onActionClick].
 */
@Composable
fun UserAccountCard(
    isVip: Boolean,
    displayName: String,
    description: String,
    actionText: String,
    onAvatarClick: () -> Unit,
    onActionClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first and fillMaxWidth is added after it, so any outer padding
    // or constraints the caller sets still apply while the card stretches across the width it is
    // given.
    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = AppColors.surface),
        shape = RoundedCornerShape(16.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Clip comes before background so the accent fill is drawn as a circle rather than a
            // square, and clickable comes after clip so the tap ripple stays inside the circle.
            Box(
                modifier = Modifier
                    .size(52.dp)
                    .clip(CircleShape)
                    .background(AppColors.accent)
                    .clickable(onClick = onAvatarClick),
                contentAlignment = Alignment.Center,
            ) {
                // The glyph is a fixed literal and is not taken from displayName, so every user
                // sees the same avatar.
                Text(
                    text = "\u95fd",
                    fontSize = 22.sp,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                )
            }

            // weight(1f) gives this column all the width left after the 52 dp avatar and the chip,
            // which pushes the chip to the right edge. Because padding comes before clickable, the
            // 12 dp gaps on each side are not part of the tap area.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 12.dp)
                    .clickable(onClick = onAvatarClick),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // One line with an ellipsis keeps long names from wrapping and growing the row;
                // the column's weight decides where truncation starts.
                Text(
                    text = displayName,
                    fontSize = 16.sp,
                    color = AppColors.textPrimary,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = description,
                    fontSize = 13.sp,
                    color = if (isVip) AppColors.accent else AppColors.textSecondary,
                    modifier = Modifier.padding(top = 2.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // Action chip: clickable only for non-VIP users.
            val chipBackground = if (isVip) {
                // For VIP users the chip gets a flat greenTint fill instead of the accent-to-green
                // gradient used for the tappable chip.
                Modifier.background(AppColors.greenTint)
            } else {
                Modifier.background(
                    Brush.horizontalGradient(listOf(AppColors.accent, AppColors.green)),
                )
            }
            // clickable sits before padding, so the 14 by 8 dp padding is part of the tap area.
            // For VIP users the empty Modifier adds no click handling and no ripple.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .then(chipBackground)
                    .then(
                        if (!isVip) Modifier.clickable(onClick = onActionClick)
                        else Modifier,
                    )
                    .padding(horizontal = 14.dp, vertical = 8.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The text colour follows the background: white on the gradient, and tabSelected
                // on the greenTint fill.
                Text(
                    text = actionText,
                    fontSize = 13.sp,
                    color = if (isVip) AppColors.tabSelected else Color.White,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

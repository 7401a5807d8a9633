/*
 * Covers a members-only screen with a translucent scrim that swallows taps, and centres a card
 * with the VIP badge, a title, a description and a gold unlock button that calls onUnlock.
 */
package com.learn.hokkien.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.learn.hokkien.R
import com.learn.hokkien.ui.theme.AppColors

/**
 * Composable. The caller's modifier is applied first, and the box then fills the whole space it is
 * given. It covers only content that it is drawn above.
 */
@Composable
fun VipOverlay(
    title: String,
    description: String,
    onUnlock: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The page colour at 85% alpha lets the locked content show through faintly. The empty click
    // handler takes every tap on the scrim, outside the card too.
    Box(
        modifier
            .fillMaxSize()
            .background(AppColors.pageBackground.copy(alpha = 0.85f))
            .noRippleClickable { /* 防止穿透 */ },
        contentAlignment = Alignment.Center
    ) {
        // The shadow and the background share one shape, so the shadow follows the rounded
        // corners.
        val shape = RoundedCornerShape(20.dp)
        // Modifier order matters here. The 32 dp outer padding is a margin before the width,
        // shadow and background are applied, and the 24 dp padding comes after them, inside the
        // card.
        Column(
            Modifier
                .padding(horizontal = 32.dp)
                .fillMaxWidth()
                .shadow(8.dp, shape)
                .background(AppColors.surface, shape)
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The badge has a fixed 40 dp height, and Fit scales its width to keep the aspect
            // ratio.
            Image(painterResource(R.drawable.vip_icon), "VIP", Modifier.height(40.dp), contentScale = ContentScale.Fit)
            Text(title, color = AppColors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Text(description, color = AppColors.textSecondary, fontSize = 15.sp, lineHeight = 22.sp, textAlign = TextAlign.Center)
            // The button is a Text. clickable comes after the background and before the 12 dp
            // vertical padding, so the whole pill is the tap target. The 8 dp top padding sits
            // outside it and adds to the 12 dp column spacing.
            Text(
                stringResource(R.string.vip_upgrade_button),
                color = Color(0xFF5D2E17),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(top = 8.dp)
                    .fillMaxWidth()
                    .background(Brush.horizontalGradient(listOf(Color(0xFFFEF1AF), Color(0xFFFFBD63))), CircleShape)
                    .noRippleClickable(onUnlock)
                    .padding(vertical = 12.dp)
            )
        }
    }
}

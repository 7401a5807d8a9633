/*
 * Shows a rating prompt and a follow-up thank-you alert, both controlled by flags on RatingManager
 * that the overlay reads each time it composes. When isShowingPrompt is set, a dimmed full-screen
 * layer centers RatingPromptCard. The card's three RatingPromptButton rows send their clicks back
 * to RatingManager handlers. Only the like choice receives a Context, and neutral and dislike
 * share one handler. The alert clears isShowingFeedbackAlert itself, so the rest of the flow stays
 * inside RatingManager.
 */
package com.learn.hokkien.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.learn.hokkien.R
import com.learn.hokkien.data.RatingManager

@Composable
fun RatingPromptOverlay() {
    // LocalContext can only be read in composable scope, so it is captured here for the like
    // lambda, which runs later on click.
    val context = LocalContext.current

    // The two checks are independent, so if both flags are true the card overlay and the alert are
    // composed together.
    if (RatingManager.isShowingPrompt) {
        // The scrim fills the screen and has no dismiss action, so the only way out of the prompt
        // is one of the three buttons.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.45f))
                .noRippleClickable { /* 防止穿透 */ },
            contentAlignment = Alignment.Center
        ) {
            // Neutral and dislike map to the same handler, but they stay separate parameters so
            // the card does not need to know which choices are treated alike.
            RatingPromptCard(
                onLike = { RatingManager.handleLikeSelected(context) },
                onNeutral = { RatingManager.handleNeutralOrDislikeSelected() },
                onDislike = { RatingManager.handleNeutralOrDislikeSelected() }
            )
        }
    }

    if (RatingManager.isShowingFeedbackAlert) {
        // Both a dismiss request and the OK text only clear the flag. No other RatingManager
        // handler is called from the alert.
        AlertDialog(
            onDismissRequest = { RatingManager.isShowingFeedbackAlert = false },
            confirmButton = {
                Text(
                    text = stringResource(R.string.rating_prompt_ok),
                    modifier = Modifier.noRippleClickable {
                        RatingManager.isShowingFeedbackAlert = false
                    }.padding(8.dp),
                    color = Color(0xFF4C2BFF),
                    fontWeight = FontWeight.SemiBold
                )
            },
            title = { Text(text = stringResource(R.string.rating_prompt_thanks_title)) },
            text = { Text(text = stringResource(R.string.rating_prompt_thanks_message)) }
        )
    }
}

@Composable
private fun RatingPromptCard(
    onLike: () -> Unit,
    onNeutral: () -> Unit,
    onDislike: () -> Unit
) {
    // Uses the same two colors as the primary button, but with a linear gradient here instead of a
    // horizontal one.
    val brush = Brush.linearGradient(
        listOf(Color(0xFFCCFFCC), Color(0xFF65FDE1))
    )

    // Modifier order matters here. The first 32dp padding acts as a margin from the screen edges,
    // the shadow and white rounded background are drawn inside it, and the later paddings inset
    // the content.
    Column(
        modifier = Modifier
            .padding(horizontal = 32.dp)
            .shadow(16.dp, RoundedCornerShape(24.dp))
            .background(Color.White, RoundedCornerShape(24.dp))
            .padding(horizontal = 20.dp)
            .padding(top = 28.dp, bottom = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Box(
            modifier = Modifier
                .size(64.dp)
                .background(brush, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Default.Favorite,
                contentDescription = null,
                tint = Color(0xFF156743),
                modifier = Modifier.size(30.dp)
            )
        }

        Text(
            text = stringResource(R.string.rating_title),
            color = Color(0xFF262626),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 16.dp)
        )

        // Each button fills this column's width, so the Start alignment has no visible effect on
        // them.
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            RatingPromptButton(
                title = stringResource(R.string.rating_option_like),
                isPrimary = true,
                onClick = onLike
            )
            RatingPromptButton(
                title = stringResource(R.string.rating_option_neutral),
                isPrimary = false,
                onClick = onNeutral
            )
            RatingPromptButton(
                title = stringResource(R.string.rating_option_dislike),
                isPrimary = false,
                onClick = onDislike
            )
        }
    }
}

@Composable
private fun RatingPromptButton(
    title: String,
    isPrimary: Boolean,
    onClick: () -> Unit
) {
    // The background is built as a Modifier so that either style can be inserted into the same
    // chain with then.
    val background = if (isPrimary) {
        Modifier.background(
            Brush.horizontalGradient(listOf(Color(0xFFCCFFCC), Color(0xFF65FDE1))),
            CircleShape
        )
    } else {
        Modifier.background(Color(0xFFF7F8FA), CircleShape)
    }

    // The background and click handler come before the vertical padding, so the 14dp is both
    // painted and tappable.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .then(background)
            .noRippleClickable(onClick)
            .padding(vertical = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = title,
            color = if (isPrimary) Color(0xFF156743) else Color(0xFF565A5D),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

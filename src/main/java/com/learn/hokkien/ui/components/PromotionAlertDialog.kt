/*
 * The limited-time offer raised by PromotionManager: the discount, the offer price of the lifetime
 * plan beside its struck-through regular price, and the live countdown. Both values are read
 * during composition, so each tick of PromotionManager.remainingSeconds redraws the countdown.
 * Claiming calls onClaim and then closes the dialog through onDismiss.
 */
package com.learn.hokkien.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.learn.hokkien.R
import com.learn.hokkien.data.PromotionManager
import com.learn.hokkien.data.SubscriptionManager
import com.learn.hokkien.data.SubscriptionPlan
import com.learn.hokkien.ui.theme.AppColors

/**
 * This red is used by the discount line, the offer price and the claim button, and it starts the
 * countdown pill's gradient.
 */
private val OfferRed = Color(0xFFFF4D4D)

/**
 * Composable. Claiming runs onClaim before onDismiss. The dismiss button, back and an outside tap
 * call only onDismiss.
 */
@Composable
fun PromotionAlertDialog(onClaim: () -> Unit, onDismiss: () -> Unit) {
    // Because onDismissRequest is onDismiss, back or a tap outside closes the dialog without
    // claiming.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = AppColors.surface,
        title = {
            Text(stringResource(R.string.limited_time_offer), color = AppColors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        },
        text = {
            Column(
                Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The discount percentage from SubscriptionManager is formatted into the string
                // resource.
                Text(
                    stringResource(R.string.promotion_discount, SubscriptionManager.activityDiscountPercentage()),
                    color = OfferRed, fontSize = 18.sp, fontWeight = FontWeight.Bold
                )
                Text(stringResource(R.string.lifetime_plan), color = AppColors.textPrimary, fontSize = 15.sp)
                // Bottom alignment puts the 30 sp offer price and the 14 sp regular price on a
                // shared baseline area. The extra 5 dp of bottom padding on the smaller text lifts
                // it slightly.
                Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The offer price comes from the LIFETIME_ACTIVITY plan.
                    Text(
                        SubscriptionManager.displayPrice(SubscriptionPlan.LIFETIME_ACTIVITY),
                        color = OfferRed, fontSize = 30.sp, fontWeight = FontWeight.Bold
                    )
                    // The regular LIFETIME price is struck through so it reads as the price being
                    // discounted.
                    Text(
                        SubscriptionManager.displayPrice(SubscriptionPlan.LIFETIME),
                        color = AppColors.textSecondary, fontSize = 14.sp,
                        textDecoration = TextDecoration.LineThrough,
                        modifier = Modifier.padding(bottom = 5.dp)
                    )
                }
                // The remaining time string is formatted into the message. It is white text on a
                // pill that fades from the offer red to orange.
                Text(
                    stringResource(R.string.promotion_expires_soon, PromotionManager.remainingTimeString()),
                    color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier
                        .background(Brush.horizontalGradient(listOf(OfferRed, Color(0xFFFF8C33))), CircleShape)
                        .padding(horizontal = 10.dp, vertical = 4.dp)
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { onClaim(); onDismiss() }) {
                // The claim label uses the offer red so it stands out from the grey dismiss label.
                Text(stringResource(R.string.promotion_claim), color = OfferRed, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.maybe_later), color = AppColors.textSecondary, fontSize = 16.sp)
            }
        }
    )
}

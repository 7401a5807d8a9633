/*
 * Renders the subscription paywall: a scrolling column holds the header, feature list, notice and
 * text links, and a panel pinned to the bottom sits on top of it with the plan cards, an agreement
 * checkbox and the purchase button. The bottom panel writes its measured height into priceHeight,
 * and that height sizes the last Spacer in the scrolling column, so the final content can scroll
 * clear of the panel. Purchase and restore both call SubscriptionManager with a callback. The
 * callback either hands off to onNeedLogin, or puts the result text in message, which an
 * AlertDialog shows, and then calls onClose on success. Promotion state from PromotionManager is
 * read on every composition to decide which lifetime plan is offered and how its card is
 * decorated.
 */
package com.learn.hokkien.ui.subscription

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.learn.hokkien.R
import com.learn.hokkien.data.PromotionManager
import com.learn.hokkien.data.SubscriptionManager
import com.learn.hokkien.data.SubscriptionPlan
import com.learn.hokkien.ui.components.appBackgroundGradient
import com.learn.hokkien.ui.components.noRippleClickable
import com.learn.hokkien.ui.legal.MembershipAgreementScreen
import com.learn.hokkien.ui.theme.AppColors

/**
 * Fixed list of feature rows, shown top to bottom in this order. Each entry holds a drawable, a
 * title string and a description string resource, and FeatureRow renders them.
 */
private val premiumFeatures = listOf(
    FeatureItem(R.drawable.ic_feature_book, R.string.feature_all_content, R.string.feature_all_content_desc),
    FeatureItem(R.drawable.ic_feature_globe, R.string.feature_translation, R.string.feature_translation_desc),
    FeatureItem(R.drawable.ic_feature_search, R.string.feature_search, R.string.feature_search_desc),
    FeatureItem(R.drawable.ic_feature_speaker, R.string.feature_pronunciation, R.string.feature_pronunciation_desc),
    FeatureItem(R.drawable.ic_feature_sparkles, R.string.feature_new_features, R.string.feature_new_features_desc),
    FeatureItem(R.drawable.ic_feature_no_ads, R.string.feature_no_ads, R.string.feature_no_ads_desc)
)

/**
 * Composes the paywall, the agreement screen in its place, and a status dialog. onClose is called
 * after a successful purchase or restore as well as from the close icon. onNeedLogin is called
 * only when a callback reports the login-required message.
 */
@Composable
fun SubscriptionScreen(
    onClose: () -> Unit,
    onNeedLogin: () -> Unit = {}
) {
    val context = LocalContext.current
    // Null when the composition context is not itself an Activity. The purchase button then shows
    // a failure message instead of calling purchase.
    val activity = context as? Activity
    // The default plan is computed only when the state is first created, then saved across
    // recreation. A promotion that starts or ends while the screen is open does not change the
    // current selection.
    var selectedPlan by rememberSaveable {
        mutableStateOf(
            if (PromotionManager.isPromotionActive) SubscriptionPlan.LIFETIME_ACTIVITY else SubscriptionPlan.LIFETIME
        )
    }
    // A non-null value opens the status dialog at the end of this function, and clearing it closes
    // the dialog. It is saveable, so a pending result survives rotation.
    var message by rememberSaveable { mutableStateOf<String?>(null) }
    var agreed by rememberSaveable { mutableStateOf(false) }
    // Held with plain remember, unlike the states above, so the agreement overlay is closed again
    // after the activity is recreated.
    var showAgreement by remember { mutableStateOf(false) }
    // Height of the bottom panel in pixels. It stays 0 until the first layout pass reports a size.
    var priceHeight by remember { mutableIntStateOf(0) }

    // Keyed on Unit, so it runs once when the screen enters composition. It is declared before the
    // agreement early return, so it stays in composition and does not re-run when the agreement
    // screen is toggled.
    LaunchedEffect(Unit) {
        PromotionManager.recordSubscriptionPageVisit()
        SubscriptionManager.loadPlans()
    }

    // Replaces the entire paywall, including the status dialog, while the agreement is open. Its
    // close callback only resets the flag, so the plan choice and checkbox state are kept.
    if (showAgreement) {
        MembershipAgreementScreen({ showAgreement = false })
        return
    }

    // Always three cards. The last slot is either the promotional lifetime plan or the regular
    // one, re-evaluated on every recomposition.
    val plans = listOf(
        SubscriptionPlan.MONTHLY,
        SubscriptionPlan.YEARLY,
        if (PromotionManager.isPromotionActive) SubscriptionPlan.LIFETIME_ACTIVITY else SubscriptionPlan.LIFETIME
    )

    // The root gets an empty click handler, so taps on blank space do nothing rather than falling
    // through.
    Box(
        Modifier
            .fillMaxSize()
            .background(appBackgroundGradient())
            .noRippleClickable { }
    ) {
        // statusBarsPadding comes after verticalScroll, so the status bar inset scrolls with the
        // content instead of staying fixed.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .padding(horizontal = 20.dp)
                .padding(top = 20.dp)
        ) {
            Icon(
                Icons.Default.Close,
                contentDescription = "关闭",
                modifier = Modifier
                    .size(28.dp)
                    .noRippleClickable { onClose() },
                tint = Color.Gray
            )

            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 32.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    Modifier
                        .size(80.dp)
                        .background(AppColors.accent, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_crown),
                        contentDescription = null,
                        modifier = Modifier.size(40.dp),
                        colorFilter = ColorFilter.tint(Color.White)
                    )
                }

                Text(
                    stringResource(R.string.subscription_title),
                    color = AppColors.textPrimary,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Text(
                    stringResource(R.string.subscription_subtitle),
                    color = AppColors.textSecondary,
                    fontSize = 15.sp,
                    textAlign = TextAlign.Center
                )
            }

            Column(
                Modifier.padding(top = 32.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                premiumFeatures.forEach { FeatureRow(it) }
            }

            Text(
                stringResource(R.string.subscription_notice),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 32.dp)
                    .padding(horizontal = 16.dp),
                color = AppColors.textSecondary,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )

            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // TermsLink passes in the Context it captured, and openUrl uses it to start an
                // external viewer for the link.
                TermsLink(stringResource(R.string.user_agreement)) {
                    openUrl(it, "https://legal.example/terms.html")
                }
                Dot()
                TermsLink(stringResource(R.string.privacy_policy)) {
                    openUrl(it, "https://legal.example/privacy.html")
                }
                Dot()
                // Restore is available without the agreement checkbox and without the isLoading
                // guard that the purchase button applies.
                TermsLink(stringResource(R.string.restore_purchase)) {
                    // The callback compares msg against one exact string. A match means the user
                    // must log in first, so it skips the dialog and calls onNeedLogin. Any other
                    // text goes to the dialog, and success also closes the screen.
                    SubscriptionManager.restorePurchases { success, msg ->
                        if (msg == "请先登录") onNeedLogin() else {
                            message = msg
                            if (success) onClose()
                        }
                    }
                }
            }

            // Leaves room for the bottom panel that overlays the scrolling content
            val density = LocalDensity.current
            // Reserves space equal to the panel height plus a 12dp margin. For example, 900px at
            // density 3 gives 300dp + 12dp = 312dp. On the first frame priceHeight is 0, so only
            // 12dp is reserved until the panel measures and triggers recomposition.
            Spacer(modifier = Modifier.height(with(density) { priceHeight.toDp() } + 12.dp))
        }

        // Declared after the scrolling column inside the same Box, so it draws on top of it,
        // aligned to the bottom edge.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .onSizeChanged { priceHeight = it.height }
        ) {
            // A strip going from transparent to gradientMiddle, so scrolled content fades out as
            // it passes under the solid panel below.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(24.dp)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                AppColors.gradientMiddle.copy(alpha = 0f),
                                AppColors.gradientMiddle.copy(alpha = 0.8f),
                                AppColors.gradientMiddle
                            )
                        )
                    )
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors.gradientMiddle)
                    .padding(horizontal = 20.dp)
                    .padding(top = 12.dp)
                    .navigationBarsPadding()
                    .padding(bottom = 8.dp)
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // A card shows as selected when its plan equals selectedPlan. Tapping a card
                    // only changes that state, and nothing is bought until the button is pressed.
                    plans.forEach { plan ->
                        SubscriptionPlanCard(
                            plan = plan,
                            isSelected = selectedPlan == plan,
                            onTap = { selectedPlan = plan }
                        )
                    }
                }

                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 14.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Custom checkbox: the background switches between accent and grey and the
                    // check icon appears only when agreed. It uses clickable, so it shows a
                    // ripple, unlike the controls that use noRippleClickable.
                    Box(
                        modifier = Modifier
                            .size(18.dp)
                            .clip(RoundedCornerShape(5.dp))
                            .background(if (agreed) AppColors.accent else Color(0xFFE5E5EA))
                            .clickable { agreed = !agreed },
                        contentAlignment = Alignment.Center
                    ) {
                        if (agreed) {
                            Icon(
                                Icons.Default.Check,
                                contentDescription = null,
                                modifier = Modifier.size(12.dp),
                                tint = Color.White
                            )
                        }
                    }
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        stringResource(R.string.sub_agree_prefix),
                        color = AppColors.textSecondary,
                        fontSize = 12.sp
                    )
                    // Opens the in-app agreement screen through the showAgreement early return
                    // rather than an external link.
                    Text(
                        stringResource(R.string.sub_agree_link),
                        modifier = Modifier.clickable { showAgreement = true },
                        color = AppColors.accent,
                        fontSize = 12.sp
                    )
                }

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp)
                        .height(54.dp)
                        .background(
                            if (SubscriptionManager.isLoading) {
                                AppColors.accent.copy(alpha = 0.6f)
                            } else {
                                AppColors.accent
                            },
                            RoundedCornerShape(12.dp)
                        )
                        .noRippleClickable {
                            // Guards run in order: ignore taps while loading, then require the
                            // agreement, then require an Activity, and only then start the
                            // purchase.
                            if (SubscriptionManager.isLoading) return@noRippleClickable
                            if (!agreed) {
                                message = "请先勾选会员服务协议"
                                return@noRippleClickable
                            }
                            if (activity == null) {
                                message = "操作失败，请稍后重试"
                            } else {
                                // Purchase uses the same result handling as restore: the
                                // login-required message goes to onNeedLogin, any other text goes
                                // to the dialog, and success closes the screen.
                                SubscriptionManager.purchase(activity, selectedPlan) { success, msg ->
                                    if (msg == "请先登录") onNeedLogin() else {
                                        message = msg
                                        if (success) onClose()
                                    }
                                }
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = if (SubscriptionManager.isLoading) {
                            stringResource(R.string.processing)
                        } else {
                            stringResource(R.string.start_subscription)
                        },
                        color = Color.White,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    }

    // Both tapping outside and tapping OK clear message, which removes the dialog. The text is
    // captured as a non-null local for the body.
    message?.let { currentMessage ->
        AlertDialog(
            onDismissRequest = { message = null },
            confirmButton = {
                TextButton(onClick = { message = null }) {
                    Text(stringResource(R.string.ok))
                }
            },
            title = { Text(stringResource(R.string.subscription_status)) },
            text = { Text(currentMessage) }
        )
    }
}

/**
 * Middle-dot separator between the text links, styled to match their 12sp size.
 */
@Composable
private fun Dot() {
    Text(
        " · ",
        color = AppColors.textSecondary,
        fontSize = 12.sp
    )
}

/**
 * Reads LocalContext during composition and hands it to onClick on tap, so callers can start
 * activities without reading the context themselves.
 */
@Composable
private fun TermsLink(title: String, onClick: (Context) -> Unit) {
    val context = LocalContext.current
    Text(
        title,
        modifier = Modifier.noRippleClickable { onClick(context) },
        color = AppColors.accent,
        fontSize = 12.sp
    )
}

/**
 * Any exception from startActivity is caught by runCatching and dropped, for example when no app
 * can handle the link. The user then gets no feedback.
 */
private fun openUrl(context: Context, url: String) {
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

/**
 * Row layout: a tinted icon circle, a title and description column that takes the remaining width
 * through weight(1f), and a trailing check icon.
 */
@Composable
private fun FeatureRow(item: FeatureItem) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(AppColors.surface, RoundedCornerShape(12.dp))
            .padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier
                .size(40.dp)
                .background(AppColors.accent.copy(alpha = 0.15f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(item.iconRes),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = AppColors.accent
            )
        }

        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                stringResource(item.titleRes),
                color = AppColors.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            // Limited to one line, so longer descriptions are cut off.
            Text(
                stringResource(item.descRes),
                color = AppColors.textSecondary,
                fontSize = 14.sp,
                maxLines = 1
            )
        }

        Icon(
            Icons.Default.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = AppColors.accent
        )
    }
}

/**
 * Draws one selectable plan card. Its decoration depends on the plan and on whether a promotion is
 * active, which is read again here rather than passed in.
 */
@Composable
private fun SubscriptionPlanCard(
    plan: SubscriptionPlan,
    isSelected: Boolean,
    onTap: () -> Unit
) {
    val isPromotion = PromotionManager.isPromotionActive
    // YEARLY always gets a tag, and LIFETIME_ACTIVITY gets one only during a promotion. With a
    // promotion active, both the yearly and the promotional lifetime card are tagged. Without one,
    // only yearly is tagged.
    val showPopularTag = (isPromotion && plan == SubscriptionPlan.LIFETIME_ACTIVITY) ||
        plan == SubscriptionPlan.YEARLY
    // A selected card gets a 2dp accent border, otherwise a 1dp divider border. Its shadow also
    // rises from 3dp to 6dp.
    val borderWidth = if (isSelected) 2.dp else 1.dp
    val borderColor = if (isSelected) AppColors.accent else AppColors.divider

    // The shadow, background and border come before the click handler and padding. The padding is
    // applied last, so the whole card, including its padded area, responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = if (isSelected) 6.dp else 3.dp,
                shape = RoundedCornerShape(12.dp),
                ambientColor = AppColors.shadow,
                spotColor = AppColors.shadow
            )
            .background(AppColors.surface, RoundedCornerShape(12.dp))
            .border(borderWidth, borderColor, RoundedCornerShape(12.dp))
            .noRippleClickable(onTap)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Radio indicator: a 2dp ring, with a 12dp accent dot inside only when selected.
        Box(
            Modifier
                .size(24.dp)
                .border(
                    2.dp,
                    if (isSelected) AppColors.accent else AppColors.textSecondary.copy(alpha = 0.3f),
                    CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            if (isSelected) {
                Box(
                    Modifier
                        .size(12.dp)
                        .background(AppColors.accent, CircleShape)
                )
            }
        }

        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = planTitle(plan),
                    color = AppColors.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold
                )
                if (showPopularTag) {
                    // During a promotion, the promotional lifetime card shows the limited-time
                    // text. YEARLY always shows the most-popular text.
                    val tagText = if (plan == SubscriptionPlan.LIFETIME_ACTIVITY && isPromotion) {
                        stringResource(R.string.limited_time_offer)
                    } else {
                        stringResource(R.string.most_popular)
                    }
                    Text(
                        tagText,
                        modifier = Modifier
                            .background(
                                Brush.linearGradient(
                                    listOf(
                                        Color(0xFFFFE633),
                                        Color(0xFFFFCC00),
                                        Color(0xFFE6A600),
                                        Color(0xFFFFD91A)
                                    )
                                ),
                                CircleShape
                            )
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            // During a promotion, the lifetime card replaces its description with the remaining
            // time from PromotionManager, formatted into the expiry string.
            if (plan == SubscriptionPlan.LIFETIME_ACTIVITY && isPromotion) {
                Text(
                    stringResource(R.string.promotion_expires_soon, PromotionManager.remainingTimeString()),
                    modifier = Modifier
                        .background(
                            Brush.horizontalGradient(
                                listOf(Color(0xFFFF4D4D), Color(0xFFFF8C33))
                            ),
                            CircleShape
                        )
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
            } else {
                Text(
                    planDescription(plan),
                    color = AppColors.textSecondary,
                    fontSize = 12.sp,
                    lineHeight = 14.sp
                )
            }
        }

        Column(horizontalAlignment = Alignment.End) {
            // Price text comes straight from SubscriptionManager.displayPrice for this plan.
            Text(
                SubscriptionManager.displayPrice(plan),
                color = AppColors.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
            // Under a promotion, the regular LIFETIME price appears struck through under the
            // promotional price as the comparison.
            if (plan == SubscriptionPlan.LIFETIME_ACTIVITY && isPromotion) {
                Text(
                    SubscriptionManager.displayPrice(SubscriptionPlan.LIFETIME),
                    color = AppColors.textSecondary,
                    fontSize = 12.sp,
                    textDecoration = TextDecoration.LineThrough
                )
            }
        }
    }
}

/**
 * Both lifetime variants share one title. The when covers every plan, so adding a plan requires a
 * new branch here.
 */
@Composable
private fun planTitle(plan: SubscriptionPlan): String = stringResource(
    when (plan) {
        SubscriptionPlan.MONTHLY -> R.string.monthly_plan
        SubscriptionPlan.YEARLY -> R.string.yearly_plan
        SubscriptionPlan.LIFETIME, SubscriptionPlan.LIFETIME_ACTIVITY -> R.string.lifetime_plan
    }
)

/**
 * Prefers the description from SubscriptionManager and falls back to the bundled string only when
 * that returns null. Both lifetime variants share the same fallback.
 */
@Composable
private fun planDescription(plan: SubscriptionPlan): String =
    SubscriptionManager.displayDescription(plan) ?: stringResource(
        when (plan) {
            SubscriptionPlan.MONTHLY -> R.string.monthly_plan_desc
            SubscriptionPlan.YEARLY -> R.string.yearly_plan_desc
            SubscriptionPlan.LIFETIME, SubscriptionPlan.LIFETIME_ACTIVITY -> R.string.lifetime_plan_desc
        }
    )

/*
 * Builds the settings tab in Compose. At the top are an account card and a VIP card, then grouped
 * rows for learning preferences, general actions, about pages and recommended apps, all over a top
 * gradient. SettingsScreen reads login state from the AuthSession flows and plan data from
 * SubscriptionManager to pick the name, subtitle and button text. Taps go to the AppNavigator, the
 * login callback or Android intents. Preference rows read and write SettingsManager directly, and
 * two saveable flags decide whether the voice picker or the contact dialog is drawn after the main
 * layout. The row composables share one icon, title and trailing layout, and the divider insets
 * are sized to match it.
 */
package com.learn.hokkien.ui.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.learn.hokkien.R
import com.learn.hokkien.data.SettingsManager
import com.learn.hokkien.data.SubscriptionManager
import com.learn.hokkien.data.VoiceType
import com.learn.hokkien.data.cloud.AuthSession
import com.learn.hokkien.ui.components.HomeTopGradient
import com.learn.hokkien.ui.components.SectionHeader
import com.learn.hokkien.ui.components.noRippleClickable
import com.learn.hokkien.ui.main.AppNavigator
import com.learn.hokkien.ui.main.SubScreen
import com.learn.hokkien.ui.settings.components.UserAccountCard
import com.learn.hokkien.ui.theme.AppColors

private const val PRIVACY_URL = "https://app.example/privacy.html"
private const val TERMS_URL = "https://app.example/terms.html"
/**
 * The support address is both shown in the contact dialog's text and copied to the clipboard by
 * its confirm button.
 */
private const val SUPPORT_EMAIL = "support@app.example"

/**
 * Each entry supplies a name and a description string resource, an icon drawable, and the link
 * that openUrl launches when the row is tapped; the section below draws one row per entry.
 */
private val recommendedApps = listOf(
    RecommendedAppItem(
        R.string.teochew_app_name,
        R.string.teochew_app_desc,
        R.drawable.app_teochew,
        "https://teochew.example/"
    )
)

/**
 * Stateless apart from the two dialog flags: all other values are recomputed from AuthSession,
 * SubscriptionManager and SettingsManager on each recomposition.
 */
@Composable
fun SettingsScreen(
    navigator: AppNavigator,
    onLoginClick: () -> Unit = {},
) {
    val context = LocalContext.current
    // collectAsState subscribes to the AuthSession flows, so logging in or out, or a nickname
    // change, recomposes the screen with the new values.
    val isLoggedIn by AuthSession.isLoggedIn.collectAsState()
    val email by AuthSession.email.collectAsState()
    val nickname by AuthSession.nickname.collectAsState()
    // Premium counts only while logged in, so a logged-out user always sees the free texts and the
    // login button on the account card.
    val isPremium = isLoggedIn && SubscriptionManager.isPremiumUser()
    // rememberSaveable keeps both dialog flags across configuration changes such as rotation, so
    // an open dialog is still open afterwards.
    var showVoicePicker by rememberSaveable { mutableStateOf(false) }
    var showCopyEmailDialog by rememberSaveable { mutableStateOf(false) }

    // Re-validate the subscription with the cloud whenever the login state changes.
    LaunchedEffect(isLoggedIn) {
        // LaunchedEffect also runs on first composition, so a user who is already logged in gets a
        // refresh as soon as the screen opens. A logout only cancels and restarts the effect, with
        // no cloud call.
        if (isLoggedIn) SubscriptionManager.refreshFromCloud(true)
    }
    // Nickname wins over email. For example, if the user is logged in with a blank nickname and an
    // email set, the second branch shows the email. The isNullOrBlank checks rule out null before
    // each !!.
    val displayName = when {
        isLoggedIn && !nickname.isNullOrBlank() -> nickname!!
        isLoggedIn && !email.isNullOrBlank() -> email!!
        else -> stringResource(R.string.settings_free_user)
    }
    val planLabelText = planLabel(SubscriptionManager.planId)
    val subtitle = when {
        isPremium && isLifetimePlan(SubscriptionManager.planId) ->
            stringResource(R.string.settings_vip_lifetime_desc, planLabelText)
        // Plan name plus remaining days.
        isPremium -> stringResource(
            R.string.settings_vip_desc_format,
            planLabelText,
            SubscriptionManager.remainingDays ?: 0
        )
        else -> stringResource(R.string.settings_upgrade_desc)
    }
    // Logged-in non-premium users see the upgrade label; anonymous users see the login label.
    val ctaText = if (isPremium) planLabelText else (if (isLoggedIn) stringResource(R.string.settings_upgrade_vip) else stringResource(R.string.settings_login_btn))
    // Logged-in users open their account page; others go to the login page.
    val onAccountClick = {
        if (isLoggedIn) navigator.push(SubScreen.Account) else onLoginClick()
    }
    // The upgrade button also sends anonymous users to login first, because the subscription page
    // is only opened for logged-in users.
    val onUpgradeClick = { if (isLoggedIn) navigator.openSubscription() else onLoginClick() }

    // The gradient is drawn first and stays fixed at the top of the Box while the Column scrolls
    // over it.
    Box(modifier = Modifier.fillMaxSize().background(AppColors.pageBackground)) {
        HomeTopGradient(
            modifier = Modifier
                .fillMaxWidth()
                .height(278.dp)
        )

        // statusBarsPadding comes after verticalScroll, so the status-bar inset is part of the
        // scrolled content and moves away with it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = stringResource(R.string.tab_settings),
                color = AppColors.textPrimary,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 8.dp)
            )

            // ctaText is passed as actionText: the plan name for premium users, otherwise the
            // upgrade or login label.
            UserAccountCard(
                isVip = isPremium,
                displayName = displayName,
                description = subtitle,
                actionText = ctaText,
                onAvatarClick = onAccountClick,
                onActionClick = onUpgradeClick
            )

            // The VIP card acts on a tap only when it does not show VIP status, so this call is
            // reached only from the free state.
            VipStatusCard(onUpgrade = navigator.openSubscription)

            SettingsSection(title = stringResource(R.string.learning_preferences)) {
                // Only the Switch toggles the value; the row itself has no click handler.
                SettingsToggleRow(
                    icon = R.drawable.ic_study_1,
                    title = stringResource(R.string.auto_pronunciation),
                    checked = SettingsManager.autoPlayAudio,
                    onCheckedChange = SettingsManager::setAutoPlay
                )
                SettingsDivider()
                // Tapping only sets the flag; the picker dialog is drawn at the end of
                // SettingsScreen while the flag is true.
                SettingsValueRow(
                    icon = R.drawable.ic_study_2,
                    title = stringResource(R.string.pronunciation_method),
                    value = voiceTypeName(SettingsManager.voiceType),
                    onClick = { showVoicePicker = true }
                )
            }

            SettingsSection(title = stringResource(R.string.general)) {
                SettingsRow(
                    icon = R.drawable.ic_setting_0,
                    title = stringResource(R.string.favorites),
                    onClick = { navigator.push(SubScreen.Favorites) }
                )
                SettingsDivider()
                SettingsRow(
                    icon = R.drawable.ic_setting_1,
                    title = stringResource(R.string.rate_app),
                    onClick = { openPlayStore(context) }
                )
                SettingsDivider()
                SettingsRow(
                    icon = R.drawable.ic_setting_2,
                    title = stringResource(R.string.share_app),
                    onClick = { shareApp(context) }
                )
            }

            SettingsSection(title = stringResource(R.string.about)) {
                SettingsRow(
                    icon = R.drawable.ic_about_0,
                    title = stringResource(R.string.privacy_policy),
                    onClick = { openUrl(context, PRIVACY_URL) }
                )
                SettingsDivider()
                SettingsRow(
                    icon = R.drawable.ic_about_1,
                    title = stringResource(R.string.user_agreement),
                    onClick = { openUrl(context, TERMS_URL) }
                )
                SettingsDivider()
                SettingsRow(
                    icon = R.drawable.ic_about_2,
                    title = stringResource(R.string.contact_us),
                    onClick = { showCopyEmailDialog = true }
                )
                SettingsDivider()
                SettingsRow(
                    icon = R.drawable.ic_about_3,
                    title = stringResource(R.string.about_info),
                    onClick = { navigator.push(SubScreen.About) }
                )
            }

            SettingsSection(title = stringResource(R.string.app_recommendations)) {
                recommendedApps.forEachIndexed { index, app ->
                    AppRecommendationRow(app = app, onClick = { openUrl(context, app.url) })
                    // A divider goes between items only, never after the last one. With the single
                    // entry listed, lastIndex is 0 and no divider is drawn.
                    if (index < recommendedApps.lastIndex) {
                        HorizontalDivider(
                            modifier = Modifier.padding(start = 76.dp),
                            color = AppColors.divider
                        )
                    }
                }
            }

            Text(
                text = stringResource(R.string.settings_icp_footer),
                color = AppColors.textSecondary,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
            )

            // Trailing space lets the footer scroll 110dp clear of the bottom edge.
            Spacer(modifier = Modifier.height(110.dp))
        }
    }

    // AlertDialog shows in its own window, so placing the dialogs after the Box does not affect
    // where they appear.
    if (showVoicePicker) {
        VoicePickerDialog(
            current = SettingsManager.voiceType,
            onSelect = {
                SettingsManager.setVoice(it)
                showVoicePicker = false
            },
            onDismiss = { showVoicePicker = false }
        )
    }

    if (showCopyEmailDialog) {
        AlertDialog(
            onDismissRequest = { showCopyEmailDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        copyToClipboard(context, SUPPORT_EMAIL)
                        showCopyEmailDialog = false
                        Toast
                            .makeText(context, context.getString(R.string.copy_success_message), Toast.LENGTH_SHORT)
                            .show()
                    }
                ) { Text(stringResource(R.string.copy)) }
            },
            dismissButton = {
                TextButton(onClick = { showCopyEmailDialog = false }) { Text(stringResource(R.string.cancel)) }
            },
            title = { Text(stringResource(R.string.contact_us)) },
            text = { Text("${stringResource(R.string.support_email_hint)}\n$SUPPORT_EMAIL") }
        )
    }
}

/**
 * Picks its texts by three states checked in order: lifetime VIP first, then any VIP, then free.
 * It reads SubscriptionManager.isPremiumUser without the login check that SettingsScreen applies.
 */
@Composable
private fun VipStatusCard(onUpgrade: () -> Unit) {
    val isVip = SubscriptionManager.isPremiumUser()
    val gradient = Brush.linearGradient(
        0.00f to Color(0xFFFEF1AF),
        0.51f to Color(0xFFFFEDD2),
        1.00f to Color(0xFFFFBD63),
    )
    val shape = RoundedCornerShape(20.dp)
    // The clickable modifier comes before the padding, so the whole card, padding included, takes
    // the tap. The background likewise comes before the padding, so the gradient fills the full
    // rounded shape.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(gradient, shape)
            .noRippleClickable { if (!isVip) onUpgrade() }
            .padding(18.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                text = stringResource(
                    when {
                        isVip && SubscriptionManager.hasLifetimeAccess() -> R.string.vip_lifetime_title
                        isVip -> R.string.vip_premium_title
                        else -> R.string.vip_free_title
                    }
                ),
                style = TextStyle(
                    fontSize = 21.sp,
                    fontWeight = FontWeight.Bold,
                    brush = Brush.verticalGradient(
                        listOf(
                            Color(0xFF7A3E12),
                            Color(0xFFB8611A)
                        )
                    )
                )
            )
            Text(
                text = stringResource(
                    when {
                        isVip && SubscriptionManager.hasLifetimeAccess() -> R.string.vip_lifetime_subtitle
                        isVip -> R.string.vip_premium_subtitle
                        else -> R.string.vip_free_subtitle
                    }
                ),
                color = Color(0xFFA0785A),
                fontSize = 14.sp
            )
        }
        // The weighted spacer takes all the free width and pushes the badge to the right edge.
        Spacer(Modifier.weight(1f))
        Row(
            modifier = Modifier
                .background(Color(0xFFFFF9EE), CircleShape)
                .padding(horizontal = 18.dp, vertical = 9.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The VIP state shows a check and the active label. The free state shows only the
            // upgrade label with a chevron, which matches the card being tappable only when free.
            if (isVip) {
                Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = null,
                    tint = Color(0xFF5D2E17),
                    modifier = Modifier.size(14.dp)
                )
                Text(
                    text = stringResource(R.string.vip_active),
                    color = Color(0xFF5D2E17),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold
                )
            } else {
                Text(
                    text = stringResource(R.string.vip_upgrade_button) + " ›",
                    color = Color(0xFF5D2E17),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

/**
 * Rows are stacked with no spacing inside the rounded surface. Callers place SettingsDivider
 * between rows themselves.
 */
@Composable
private fun SettingsSection(title: String, content: @Composable () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        SectionHeader(title = title)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors.surface, RoundedCornerShape(16.dp))
        ) {
            content()
        }
    }
}

@Composable
private fun SettingsDivider() {
    // A 52dp inset equals the 16dp row padding plus the 24dp icon plus 12dp spacing, so the line
    // starts under the row title rather than the icon.
    HorizontalDivider(
        modifier = Modifier.padding(start = 52.dp),
        color = AppColors.divider
    )
}

@Composable
private fun SettingsIcon(icon: Int) {
    // The tint filter replaces the drawable's own colours, so every settings icon takes
    // AppColors.settingsIcon whatever it was drawn with.
    Image(
        painter = painterResource(icon),
        contentDescription = null,
        modifier = Modifier.size(24.dp),
        colorFilter = ColorFilter.tint(AppColors.settingsIcon)
    )
}

@Composable
private fun SettingsRow(icon: Int, title: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .noRippleClickable(onClick)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        SettingsIcon(icon)
        // The weight lets the title take the remaining width, which keeps the chevron at the right
        // edge for titles of any length.
        Text(
            text = title,
            color = AppColors.textPrimary,
            fontSize = 16.sp,
            modifier = Modifier.weight(1f)
        )
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = AppColors.tertiaryText,
            modifier = Modifier.size(18.dp)
        )
    }
}

@Composable
private fun SettingsToggleRow(
    icon: Int,
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        SettingsIcon(icon)
        Text(
            text = title,
            color = AppColors.textPrimary,
            fontSize = 16.sp,
            modifier = Modifier.weight(1f)
        )
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(
                checkedTrackColor = AppColors.green
            )
        )
    }
}

@Composable
private fun SettingsValueRow(icon: Int, title: String, value: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .noRippleClickable(onClick)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        SettingsIcon(icon)
        Text(
            text = title,
            color = AppColors.textPrimary,
            fontSize = 16.sp,
            modifier = Modifier.weight(1f)
        )
        // The current value sits between the weighted title and the chevron, so a long value
        // shrinks the title's space and not the chevron's.
        Text(text = value, color = AppColors.textSecondary, fontSize = 15.sp)
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = AppColors.tertiaryText,
            modifier = Modifier.size(18.dp)
        )
    }
}

@Composable
private fun VoicePickerDialog(
    current: VoiceType,
    onSelect: (VoiceType) -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
        title = { Text(stringResource(R.string.pronunciation_method)) },
        text = {
            Column {
                // Rows follow the declaration order of VoiceType.entries, so a new enum constant
                // appears here without changes, but it also needs a branch in voiceTypeName.
                VoiceType.entries.forEach { type ->
                    // The Xiamen voice is listed with a "coming soon" tag but cannot be selected.
                    val comingSoon = type == VoiceType.XIAMEN
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .noRippleClickable { if (!comingSoon) onSelect(type) }
                            .padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = voiceTypeName(type) +
                                if (comingSoon) " (${stringResource(R.string.coming_soon)})" else "",
                            color = if (comingSoon) AppColors.textSecondary else AppColors.textPrimary,
                            fontSize = 16.sp,
                            modifier = Modifier.weight(1f)
                        )
                        if (type == current) {
                            Icon(
                                imageVector = Icons.Default.CheckCircle,
                                contentDescription = null,
                                tint = AppColors.green,
                                modifier = Modifier.size(20.dp)
                            )
                        }
                    }
                }
            }
        }
    )
}

@Composable
private fun AppRecommendationRow(app: RecommendedAppItem, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .noRippleClickable(onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The background is drawn behind the painted icon, so it shows only where the drawable is
        // transparent.
        Image(
            painter = painterResource(app.iconRes),
            contentDescription = null,
            modifier = Modifier
                .size(44.dp)
                .background(AppColors.fieldBackground, RoundedCornerShape(8.dp))
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Text(
                text = stringResource(app.nameRes),
                color = AppColors.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            Text(
                text = stringResource(app.descRes),
                color = AppColors.textSecondary,
                fontSize = 12.sp
            )
        }
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = AppColors.tertiaryText,
            modifier = Modifier.size(18.dp)
        )
    }
}

@Composable
private fun voiceTypeName(type: VoiceType): String = when (type) {
    VoiceType.QUANZHOU -> stringResource(R.string.voice_quanzhou)
    VoiceType.XIAMEN -> stringResource(R.string.voice_xiamen)
}

private fun openPlayStore(context: Context) {
    // If no app handles the market scheme, startActivity throws. runCatching turns that into a
    // failure, which opens the web store page for the same package instead.
    runCatching {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
        )
    }.onFailure {
        openUrl(context, "https://play.google.com/store/apps/details?id=${context.packageName}")
    }
}

private fun shareApp(context: Context) {
    val text = context.getString(R.string.share_text)
    // A plain-text ACTION_SEND wrapped in a chooser, so the user picks the target app each time,
    // titled with the share label.
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_app)))
}

private fun openUrl(context: Context, url: String) {
    // Any failure to start the viewer, such as no browser installed, is swallowed, and the tap
    // then has no visible effect.
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
}

private fun copyToClipboard(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The clip label only describes the content to the system; the copied text is the given
    // string.
    clipboard.setPrimaryClip(ClipData.newPlainText("email", text))
}

/*
 * Hosts the app's main shell: four tabs with a floating bottom bar, a stack of sub-screens changed
 * through an AppNavigator, and overlays for subscription, promotion, rating, sign-in and a
 * re-authentication dialog. The sub-screen stack is a snapshot state list owned here. Besides the
 * re-auth cleanup, the navigator's push and pop lambdas are the only code that changes it.
 * While the stack is non-empty, its top entry replaces the tab content and the tab bar. Overlays
 * are drawn later in the same Box, so they sit above everything. A launch effect opens the
 * subscription screen once for free users on the home tab, and the back handler closes auth, then
 * subscription, then stack entries.
 */
package com.learn.hokkien.ui.main

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.learn.hokkien.R
import com.learn.hokkien.data.PromotionManager
import com.learn.hokkien.data.SubscriptionManager
import com.learn.hokkien.data.SubscriptionPlan
import com.learn.hokkien.data.cloud.AuthSession
import com.learn.hokkien.ui.account.AccountScreen
import com.learn.hokkien.ui.account.DeleteAccountScreen
import com.learn.hokkien.ui.auth.AuthScreen
import com.learn.hokkien.ui.category.CategoryDetailScreen
import com.learn.hokkien.ui.category.CategoryGridScreen
import com.learn.hokkien.ui.components.PromotionAlertDialog
import com.learn.hokkien.ui.components.RatingPromptOverlay
import com.learn.hokkien.ui.components.noRippleClickable
import com.learn.hokkien.ui.favorites.FavoritesScreen
import com.learn.hokkien.ui.home.HomeScreen
import com.learn.hokkien.ui.search.SearchScreen
import com.learn.hokkien.ui.settings.AboutScreen
import com.learn.hokkien.ui.settings.SettingsScreen
import com.learn.hokkien.ui.subscription.SubscriptionScreen
import com.learn.hokkien.ui.theme.AppColors
import com.learn.hokkien.ui.theme.TabCapsuleGradientEnd
import com.learn.hokkien.ui.theme.TabCapsuleGradientStart
import com.learn.hokkien.ui.translation.TranslationScreen
import kotlinx.coroutines.delay

/**
 * A tab's position in this list is its selectedTab value. Index 0 is the home tab that the launch
 * effect checks, and index 3 reaches the else branch that shows SettingsScreen.
 */
private val tabs = listOf(
    TabItem(R.string.tab_home, R.drawable.tab1, R.drawable.tab1_active),
    TabItem(R.string.tab_search, R.drawable.tab2, R.drawable.tab2_active),
    TabItem(R.string.tab_translation, R.drawable.tab3, R.drawable.tab3_active),
    TabItem(R.string.tab_settings, R.drawable.tab4, R.drawable.tab4_active)
)

/**
 * Combines local overlay flags, the collected AuthSession.reauthRequired flow and
 * PromotionManager.showPromotionAlert to decide which layers are composed on each pass.
 */
@Composable
fun MainTabScreen() {
    val reauthRequired by AuthSession.reauthRequired.collectAsState()
    // The tab, the subscription flag, the launch-flow flag and the auth flag use rememberSaveable.
    // subScreens below uses plain remember, so the stack is not saved the way these values are.
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }
    var showSubscription by rememberSaveable { mutableStateOf(false) }
    // Once this is true, the launch effect never opens the subscription screen again for this
    // saved state. It is set by a pending re-auth, by leaving tab 0, by being premium, or after
    // the screen has been shown once.
    var hasCompletedHomeLaunchFlow by rememberSaveable { mutableStateOf(false) }
    var showAuth by rememberSaveable { mutableStateOf(false) }
    val subScreens = remember { mutableStateListOf<SubScreen>() }
    val context = LocalContext.current
    val activity = context as? Activity

    // Built once, so its lambdas always refer to this subScreens list and this showSubscription
    // setter. pop on an empty stack does nothing.
    val navigator = remember {
        AppNavigator(
            push = { subScreens.add(it) },
            pop = { if (subScreens.isNotEmpty()) subScreens.removeAt(subScreens.lastIndex) },
            openSubscription = { showSubscription = true }
        )
    }

    // Subscription after 1s — only for free users (once per session)
    LaunchedEffect(selectedTab, reauthRequired) {
        // The effect restarts whenever selectedTab or reauthRequired changes, and a restart
        // cancels a running delay. Any visit to another tab marks the flow done, so going from tab
        // 0 to tab 1 and back never shows the screen.
        if (reauthRequired) {
            hasCompletedHomeLaunchFlow = true
            return@LaunchedEffect
        }
        if (selectedTab != 0) {
            hasCompletedHomeLaunchFlow = true
            return@LaunchedEffect
        }
        if (hasCompletedHomeLaunchFlow) return@LaunchedEffect
        // Premium users are marked done immediately with no wait. Free users wait 1000 ms first.
        if (!SubscriptionManager.isPremiumUser()) {
            delay(1000L)
            // Re-checks the flag, the tab and the premium status after the wait. If a purchase
            // makes the user premium within that second, the screen stays hidden.
            if (!hasCompletedHomeLaunchFlow && selectedTab == 0 && !SubscriptionManager.isPremiumUser()) {
                showSubscription = true
                hasCompletedHomeLaunchFlow = true
            }
        } else {
            hasCompletedHomeLaunchFlow = true
        }
    }

    // When re-auth is requested, closes the subscription and promotion overlays and pops Account
    // and DeleteAccount entries off the top, stopping at the first other entry. For example,
    // [Favorites, Account, DeleteAccount] becomes [Favorites].
    LaunchedEffect(reauthRequired) {
        if (reauthRequired) {
            showSubscription = false
            PromotionManager.showPromotionAlert = false
            while (subScreens.lastOrNull() == SubScreen.Account || subScreens.lastOrNull() == SubScreen.DeleteAccount) {
                subScreens.removeAt(subScreens.lastIndex)
            }
        }
    }

    // System back: handle sub-screens / subscription / auth overlay
    BackHandler(enabled = showAuth || showSubscription || subScreens.isNotEmpty()) {
        // Back is handled in priority order: the auth overlay, then subscription, then the stack.
        // With all three empty the handler is disabled, so back goes to other handlers or the
        // system default.
        when {
            showAuth -> showAuth = false
            // Closing subscription with back follows the same steps as its onClose: trigger the
            // promotion if PromotionManager allows it, then hide the screen.
            showSubscription -> {
                if (PromotionManager.shouldTriggerPromotion()) {
                    PromotionManager.triggerPromotion()
                }
                showSubscription = false
            }
            subScreens.isNotEmpty() -> navigator.pop()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.pageBackground)
    ) {
        // Only the top stack entry is composed. Lower entries leave composition while they are
        // covered.
        val currentSub = subScreens.lastOrNull()
        if (currentSub == null) {
            // 主 Tab 内容
            when (selectedTab) {
                0 -> HomeScreen(navigator)
                1 -> SearchScreen(navigator)
                2 -> TranslationScreen(navigator)
                else -> SettingsScreen(navigator, onLoginClick = { showAuth = true })
            }

            // 浮动底部 Tab 栏
            FloatingTabBar(
                selectedTab = selectedTab,
                onTabSelected = { selectedTab = it },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 12.dp)
            )
        } else {
            // 子页面覆盖层
            when (currentSub) {
                is SubScreen.CategoryDetail -> CategoryDetailScreen(
                    categoryId = currentSub.categoryId,
                    isWordCategory = false,
                    navigator = navigator
                )
                is SubScreen.WordCategoryDetail -> CategoryDetailScreen(
                    categoryId = currentSub.categoryId,
                    isWordCategory = true,
                    navigator = navigator
                )
                SubScreen.CategoryGrid -> CategoryGridScreen(
                    isWordCategory = false,
                    navigator = navigator
                )
                SubScreen.WordCategoryGrid -> CategoryGridScreen(
                    isWordCategory = true,
                    navigator = navigator
                )
                SubScreen.Favorites -> FavoritesScreen(navigator)
                SubScreen.About -> AboutScreen(navigator)
                SubScreen.Account -> AccountScreen(navigator)
                // A successful deletion pops two entries, DeleteAccount and the entry beneath it,
                // which the inline notes name as Account.
                SubScreen.DeleteAccount -> DeleteAccountScreen(
                    onBack = navigator.pop,
                    onDeleted = {
                        navigator.pop() // close DeleteAccount
                        navigator.pop() // close Account
                    }
                )
            }
        }

        // Subscription overlay
        if (showSubscription && !showAuth && !reauthRequired) {
            // Hidden while auth or re-auth is showing, but showSubscription keeps its value, so
            // the screen comes back once they clear. onNeedLogin opens auth only if AuthSession's
            // current reauthRequired value is false.
            SubscriptionScreen(
                onClose = {
                    if (PromotionManager.shouldTriggerPromotion()) {
                        PromotionManager.triggerPromotion()
                    }
                    showSubscription = false
                },
                onNeedLogin = {
                    showSubscription = false
                    if (!AuthSession.reauthRequired.value) {
                        showAuth = true
                    }
                }
            )
        }

        // 优惠弹窗（购课页关闭时触发）
        if (PromotionManager.showPromotionAlert && !showAuth && !showSubscription && !reauthRequired) {
            // Appears only when no other overlay is up, so a promotion triggered by closing
            // subscription shows right after it closes. Claim starts a LIFETIME_ACTIVITY purchase
            // and ignores the callback result. It does nothing when the context is not an
            // Activity.
            PromotionAlertDialog(
                onClaim = {
                    activity?.let { a ->
                        SubscriptionManager.purchase(a, SubscriptionPlan.LIFETIME_ACTIVITY) { _, _ -> }
                    }
                },
                onDismiss = { PromotionManager.showPromotionAlert = false }
            )
        }

        // Rating prompt overlay
        if (!showAuth && !reauthRequired) {
            // Hidden only by auth or re-auth, so it can be composed together with the subscription
            // or promotion layers.
            RatingPromptOverlay()
        }

        // Auth overlay — covers MainTabScreen content
        if (showAuth) {
            // Composed last before the re-auth dialog, so it covers all content. Closing it only
            // clears showAuth.
            AuthScreen(onClose = { showAuth = false })
        }

        // Re-authentication dialog
        if (reauthRequired && !showAuth) {
            // Shown while re-auth is pending and auth is closed. Every exit calls
            // consumeReauthRequired, and Sign In also opens the auth overlay. The earlier effect
            // has already closed subscription and promotion by this point.
            AlertDialog(
                onDismissRequest = { AuthSession.consumeReauthRequired() },
                title = { Text("Please Sign In") },
                text = { Text("Sign in with Phone or Apple to access cloud features.") },
                confirmButton = {
                    TextButton(onClick = {
                        AuthSession.consumeReauthRequired()
                        showAuth = true
                    }) { Text("Sign In") }
                },
                dismissButton = {
                    TextButton(onClick = { AuthSession.consumeReauthRequired() }) { Text("Later") }
                }
            )
        }
    }
}

/**
 * Stateless pill-shaped bar: the parent owns selectedTab, and a tap reports its list index through
 * onTabSelected.
 */
@Composable
private fun FloatingTabBar(
    selectedTab: Int,
    onTabSelected: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .shadow(12.dp, CircleShape)
            .background(AppColors.surface, CircleShape)
            .padding(horizontal = 8.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        tabs.forEachIndexed { index, tab ->
            val selected = selectedTab == index
            val tint = if (selected) AppColors.tabSelected else AppColors.tabUnselected

            // weight(1f) gives the four items equal width. Clipping before the background keeps
            // the selected gradient inside the capsule. Padding comes after noRippleClickable, so
            // the padded area is also tappable.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(CircleShape)
                    .then(
                        if (selected) {
                            Modifier.background(
                                Brush.horizontalGradient(
                                    listOf(
                                        TabCapsuleGradientStart,
                                        TabCapsuleGradientEnd
                                    )
                                )
                            )
                        } else Modifier
                    )
                    .noRippleClickable { onTabSelected(index) }
                    .padding(vertical = 7.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Both icon drawables are tinted with the same colour as the label, so the icon
                // colour comes from the ColorFilter. The label string doubles as the content
                // description.
                Image(
                    painter = painterResource(if (selected) tab.activeIconRes else tab.iconRes),
                    contentDescription = stringResource(tab.labelRes),
                    modifier = Modifier.size(24.dp),
                    colorFilter = ColorFilter.tint(tint)
                )
                Text(
                    text = stringResource(tab.labelRes),
                    color = tint,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

package com.learn.hokkien

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.learn.hokkien.data.SubscriptionManager
import com.learn.hokkien.data.cloud.TokenStore
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A free user's Search tab is covered by the VipOverlay, whose button opens the paywall; a
 * member gets live results with their category, history on search, remove one and clear all, and
 * no_results_for. Browsing as a member: "view more" opens the full grid, VIP categories included;
 * once the membership is gone, the grid's VIP categories open the paywall.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PaidPayTask::class], instrumentedPackages = ["com.alipay.sdk"])
class SearchJobTest {
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = startApp(rule)

    @Test
    fun freeSeesTheOverlayAndAMemberSearches() {
        rule.agreeToPrivacy()
        rule.onNodeWithText(str(R.string.tab_search)).performClick()
        rule.onNodeWithText(str(R.string.unlock_search_title)).assertIsDisplayed()
        rule.onNodeWithText(str(R.string.vip_upgrade_button)).performClick()
        rule.onNodeWithText(str(R.string.subscription_title)).assertIsDisplayed()
        rule.closePaywall()

        rule.buyMembership("searcher@example.com")
        rule.onNodeWithText(str(R.string.tab_search)).performClick()
        rule.onNodeWithText(str(R.string.unlock_search_title)).assertDoesNotExist()
        val field = rule.onNode(hasSetTextAction())
        field.performTextInput("hello")
        listOf("你好", "日常用语", "老师好！", "课堂").forEach { rule.onNodeWithText(it).assertIsDisplayed() }
        field.performImeAction()
        field.performTextReplacement("zzz")
        rule.onNodeWithText(str(R.string.no_results_for, "zzz")).assertIsDisplayed()
        field.performImeAction()
        field.performTextClearance()
        rule.onNodeWithText("hello").assertIsDisplayed()
        rule.onAllNodesWithContentDescription("删除")[0].performClick()
        rule.onNodeWithText("zzz").assertDoesNotExist()
        rule.onNodeWithText("hello").assertIsDisplayed()
        rule.onNodeWithText(str(R.string.clear_history)).performClick()
        rule.onNodeWithText(str(R.string.no_search_history)).assertIsDisplayed()

        rule.onNodeWithText(str(R.string.tab_home)).performClick()
        rule.onNodeWithText(str(R.string.dialogue)).performScrollTo().performClick()
        rule.onNodeWithText(str(R.string.view_more)).performScrollTo().performClick()
        rule.onNodeWithText("住宿").performClick() // past the 12 that Home shows
        rule.onNodeWithText("我要订一个房间。").assertIsDisplayed()
        rule.pressBack()
        TokenStore.clear() // the membership is gone while the grid stays open
        rule.awaitApp { !SubscriptionManager.isPremiumUser() }
        rule.onNodeWithText("住宿").performClick()
        rule.onNodeWithText(str(R.string.subscription_title)).assertIsDisplayed()
    }
}

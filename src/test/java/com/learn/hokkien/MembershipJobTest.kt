package com.learn.hokkien

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.learn.hokkien.data.SubscriptionManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 14: a signed-in user buys a plan through the paywall and becomes a member; with the real
 * payment stand-in the payment ends cancelled. The two configs run in separate sandboxes.
 */
@RunWith(RobolectricTestRunner::class)
class MembershipJobTest {
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = startApp(rule)

    @Test
    @Config(shadows = [PaidPayTask::class], instrumentedPackages = ["com.alipay.sdk"])
    fun buyingTheLifetimePlanMakesAMember() {
        rule.agreeToPrivacy()
        rule.buyMembership("buyer@example.com")
        assertTrue(SubscriptionManager.hasLifetimeAccess())
    }

    @Test
    fun theRealPaymentStandInEndsCancelled() {
        rule.agreeToPrivacy()
        rule.signIn("unpaid@example.com")
        rule.onNodeWithText(str(R.string.settings_upgrade_vip)).performClick()
        rule.tickAgreement()
        rule.onNodeWithText(str(R.string.start_subscription)).performClick()
        rule.awaitApp { rule.onAllNodesWithText("已取消支付").fetchSemanticsNodes().isNotEmpty() }
        assertFalse(SubscriptionManager.isPremiumUser())
    }
}

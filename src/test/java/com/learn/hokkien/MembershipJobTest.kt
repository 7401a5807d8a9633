package com.learn.hokkien

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.learn.hokkien.data.SubscriptionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A signed-in user buys a plan through the paywall and becomes a member; with the real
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

    /** With large text the words before the agreement's privacy link wrap; the link keeps its room. */
    @Test
    @Config(fontScale = 1.5f)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theAgreementLinksToThePrivacyPolicy() {
        rule.agreeToPrivacy()
        rule.advance(1000) // the paywall comes up for a free user
        rule.onNodeWithText(str(R.string.sub_agree_link)).performClick()
        rule.onNodeWithText(str(R.string.auth_privacy)).performScrollTo().assertIsDisplayed().performClick()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("https://docs.example/privacy.html", opened?.dataString)
    }
}

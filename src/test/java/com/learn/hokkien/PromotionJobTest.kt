/*
 * Checks the lifetime offer that comes when a signed-in free user closes the paywall. PaidPayTask
 * stands in for the payment task for the whole class, so claiming can finish a purchase. The
 * countdown moves only as the main looper is idled: 59:59 after 500 ms, then 59:58 one second
 * later. It starts under an hour and ticks once per second of looper time.
 */
package com.learn.hokkien

import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.learn.hokkien.data.SubscriptionManager
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Closing the paywall the first time offers the lifetime deal with a countdown; claiming buys it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PaidPayTask::class], instrumentedPackages = ["com.alipay.sdk"])
class PromotionJobTest {
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = startApp(rule)

    /**
     * Idling the main looper advances Robolectric's clock, which is what the countdown's timers
     * run on.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun closingThePaywallOffersTheLifetimeDeal() {
        rule.agreeToPrivacy()
        rule.signIn("promo@example.com")
        rule.onNodeWithText(str(R.string.settings_upgrade_vip)).performClick()
        rule.closePaywall()
        idle(500)
        rule.onNodeWithText(str(R.string.promotion_expires_soon, "59:59")).assertIsDisplayed()
        idle(1000)
        rule.onNodeWithText(str(R.string.promotion_expires_soon, "59:58")).assertIsDisplayed()
        // Claiming closes the offer at once; the purchase is only awaited afterwards, so the
        // dialog check does not wait on payment.
        rule.onNodeWithText(str(R.string.promotion_claim)).performClick()
        rule.onNodeWithText(str(R.string.limited_time_offer)).assertDoesNotExist()
        rule.awaitApp { SubscriptionManager.hasLifetimeAccess() }
    }
}

/*
 * Checks that membership follows the cloud account and not only purchases made on this device. The
 * signed-in user's yearly order is confirmed straight through SubscribeApi, and the app must pick
 * it up on its next resume. Then CloudServer stops, and a recreate must still show the cached
 * premium state. A logout from Settings must clear it. The phases run in order, each starting from
 * what the previous one left.
 */
package com.learn.hokkien

import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import com.learn.hokkien.data.SubscriptionManager
import com.learn.hokkien.data.cloud.CloudResult
import com.learn.hokkien.data.cloud.api.SubscribeApi
import com.learn.hokkien.stubs.CloudServer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The membership follows the cloud on resume, its cache outlives an outage, logout clears it. */
@RunWith(RobolectricTestRunner::class)
class MembershipRefreshJobTest {
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = startApp(rule)

    @Test
    fun membershipFollowsTheCloudAndIsCachedUntilLogout() {
        rule.agreeToPrivacy()
        rule.signIn("refresh@example.com")
        rule.onNodeWithText(str(R.string.vip_free_title)).assertIsDisplayed()
        // The same account buys a year on another device.
        runBlocking {
            val order = (SubscribeApi.createOrder("yearly") as CloudResult.Success).data
            SubscribeApi.confirmPay(order.orderId, "T-elsewhere")
        }
        assertFalse(SubscriptionManager.isPremiumUser())
        // Advancing the main looper's clock by 31 seconds gets past the refresh throttle, so the
        // STARTED then RESUMED moves below count as a fresh resume that asks the cloud.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)) // past the refresh throttle
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.awaitApp { SubscriptionManager.isPremiumUser() }
        rule.onNodeWithText(str(R.string.vip_premium_title)).assertIsDisplayed()

        // Offline, a restart still shows the cached membership after its refresh fails.
        CloudServer.stop()
        rule.activityRule.scenario.recreate()
        // Twenty rounds of a 25 ms sleep and waitForIdle give the failing refresh about half a
        // second of real time before the cached title is checked.
        repeat(20) { Thread.sleep(25); rule.waitForIdle() }
        rule.onNodeWithText(str(R.string.vip_premium_title)).assertIsDisplayed()

        rule.onNodeWithText("refresh").performClick()
        rule.onNodeWithText(str(R.string.settings_logout)).performClick()
        rule.onNodeWithText(str(R.string.account_logout_confirm_btn)).performClick()
        rule.onNodeWithText(str(R.string.vip_free_title)).assertIsDisplayed()
        assertFalse(SubscriptionManager.isPremiumUser())
    }
}

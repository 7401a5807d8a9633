/*
 * What the job tests share: the cloud replacement started before the activity, MainActivity under
 * the Compose rule, a paid payment SDK (a shadow, only here among the tests), and the user's
 * steps that several jobs begin with.
 */
package com.learn.hokkien

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.alipay.sdk.app.PayTask
import com.learn.hokkien.data.SubscriptionManager
import com.learn.hokkien.data.cloud.TokenStore
import com.learn.hokkien.stubs.CloudServer
import java.net.URI
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

val context: Context get() = ApplicationProvider.getApplicationContext()

fun str(id: Int, vararg args: Any): String = context.getString(id, *args)

/** Starts the cloud replacement at the port of cloud_base_url. */
class CloudServerRule : ExternalResource() {
    override fun before() = CloudServer.start(URI(str(R.string.cloud_base_url)).port)
}

/** The cloud replacement around the app started as its users start it. */
fun startApp(rule: AppRule): RuleChain = RuleChain.outerRule(CloudServerRule()).around(rule)

fun appRule(): AppRule = createAndroidComposeRule<MainActivity>()

/** The payment SDK answering paid, with a trade number: only tests use it. */
@Implements(PayTask::class)
class PaidPayTask {
    @Implementation
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> = mapOf(
        "resultStatus" to "9000",
        "result" to """{"alipay_trade_app_pay_response":{"trade_no":"T${System.nanoTime()}"}}"""
    )
}

fun <A : ComponentActivity> AndroidComposeTestRule<*, A>.advance(ms: Long) {
    mainClock.advanceTimeBy(ms)
    waitForIdle()
}

/** The device's back gesture. */
fun AppRule.pressBack() {
    activity.onBackPressedDispatcher.onBackPressed()
    waitForIdle()
}

/** Closes the paywall that is showing with its close icon. */
fun AppRule.closePaywall() {
    onNodeWithText(str(R.string.subscription_title)).assertIsDisplayed()
    onNodeWithContentDescription("关闭").performClick()
}

/** Runs the main looper, where cloud results land, for up to [ms] or until [done]; true if done. */
fun settle(ms: Int = 5000, done: () -> Boolean = { false }): Boolean {
    repeat(ms / 25) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(25)
    }
    return false
}

/** Lets the app's cloud calls come back until [done]; on failure tells what the screen shows. */
fun <A : ComponentActivity> AndroidComposeTestRule<*, A>.awaitApp(done: () -> Boolean) {
    if (settle { waitForIdle(); done() }) return
    val shown = onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
        generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
    }.mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
    throw AssertionError("the app did not get there in 5 s; on the screen: $shown")
}

/** Agrees to the privacy terms and waits out the launch screen. */
fun AppRule.agreeToPrivacy() {
    onNodeWithText(str(R.string.privacy_consent_agree)).performClick()
    advance(1600)
}

/** Agrees, then closes the paywall that a free user gets 1 s after Home shows. */
fun AppRule.reachHomeAsFreeUser() {
    agreeToPrivacy()
    advance(1100)
    closePaywall()
}

/** Signs in from Settings with the code that the cloud replacement mailed. */
fun AppRule.signIn(email: String) {
    onNodeWithText(str(R.string.tab_settings)).performClick()
    onNodeWithText(str(R.string.settings_login_btn)).performClick()
    onNode(hasSetTextAction() and hasText(str(R.string.auth_email_hint))).performTextInput(email)
    onNodeWithText(str(R.string.auth_send_code)).performClick()
    awaitApp { CloudServer.lastCodeFor(email) != null }
    onNode(hasSetTextAction() and hasText(str(R.string.auth_verify_code_hint))).performTextInput(CloudServer.lastCodeFor(email)!!)
    onNodeWithText(str(R.string.auth_login)).performClick()
    awaitApp { TokenStore.isLoggedIn() }
}

/**
 * Signs in and buys the lifetime plan through the paywall. The payment answers paid only in a
 * test class with @Config(shadows = [PaidPayTask::class], instrumentedPackages = ["com.alipay.sdk"]).
 */
fun AppRule.buyMembership(email: String) {
    signIn(email)
    onNodeWithText(str(R.string.settings_upgrade_vip)).performClick()
    waitForIdle()
    tickAgreement()
    onNodeWithText(str(R.string.start_subscription)).performClick()
    awaitApp { SubscriptionManager.isPremiumUser() }
}

/** Taps the agreement checkbox, which sits just left of its label (18 dp box, 6 dp gap). */
fun AppRule.tickAgreement() {
    onNodeWithText(str(R.string.sub_agree_prefix), useUnmergedTree = true).performTouchInput { click(Offset(-15.dp.toPx(), centerY)) }
}

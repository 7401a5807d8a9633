package com.learn.hokkien

import com.learn.hokkien.data.SubscriptionManager
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 14: a signed-in user buys a plan through the paywall and becomes a member. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PaidPayTask::class], instrumentedPackages = ["com.alipay.sdk"])
class MembershipJobTest {
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = startApp(rule)

    @Test
    fun buyingTheLifetimePlanMakesAMember() {
        rule.agreeToPrivacy()
        rule.buyMembership("buyer@example.com")
        assertTrue(SubscriptionManager.hasLifetimeAccess())
    }
}

/*
 * Covers both answers to the first-start privacy dialog, each in a fresh app from startApp.
 * Agreeing must set PrivacyConsentStore.hasAccepted and last past an activity recreate, so the
 * dialog never returns. Declining must finish the activity and leave hasAccepted false.
 */
package com.learn.hokkien

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.learn.hokkien.data.legal.PrivacyConsentStore
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The consent dialog on first start; agreeing leads through the launch screen to the tabs. */
@RunWith(RobolectricTestRunner::class)
class PrivacyConsentJobTest {
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = startApp(rule)

    @Test
    fun agreeingShowsTheTabsAndIsKept() {
        rule.onNodeWithText(str(R.string.privacy_consent_title)).assertIsDisplayed()
        rule.agreeToPrivacy()
        rule.onNodeWithText(str(R.string.tab_search)).assertIsDisplayed()
        assertTrue(PrivacyConsentStore.hasAccepted.value)
        rule.activityRule.scenario.recreate()
        rule.waitForIdle()
        rule.onNodeWithText(str(R.string.privacy_consent_title)).assertDoesNotExist()
    }

    @Test
    fun decliningEndsTheActivity() {
        rule.onNodeWithText(str(R.string.privacy_consent_decline)).performClick()
        // waitForIdle lets the decline click's effects settle before the finishing flag and stored
        // consent are read.
        rule.waitForIdle()
        assertTrue(rule.activity.isFinishing)
        assertFalse(PrivacyConsentStore.hasAccepted.value)
    }
}

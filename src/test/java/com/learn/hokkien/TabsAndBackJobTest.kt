/*
 * Checks the tab bar and the order in which system back closes layers. After consent and 1100 ms a
 * free user sees the paywall, and back closes it to show Home. Each tab is confirmed by a text
 * only it shows. From Settings, back closes sign-in, then the Favorites sub-screen. Only when
 * Settings alone remains does back finish the activity.
 */
package com.learn.hokkien

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The tab bar switches the four tabs; system back closes the paywall, then auth, then the
 * top sub-screen, and with nothing left to close it leaves the app.
 */
@RunWith(RobolectricTestRunner::class)
class TabsAndBackJobTest {
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = startApp(rule)

    @Test
    fun tabsSwitchAndBackClosesTheTopLayer() {
        rule.agreeToPrivacy()
        // 1100 ms of virtual time gives the paywall that comes up for a free user time to appear.
        rule.advance(1100)
        rule.onNodeWithText(str(R.string.subscription_title)).assertIsDisplayed()
        rule.pressBack()
        rule.onNodeWithText(str(R.string.subscription_title)).assertDoesNotExist()
        rule.onNodeWithText(str(R.string.home_daily_practice)).assertIsDisplayed()

        rule.onNodeWithText(str(R.string.tab_translation)).performClick()
        rule.onNodeWithText(str(R.string.translation_title)).assertIsDisplayed()
        rule.onNodeWithText(str(R.string.tab_search)).performClick()
        rule.onNodeWithText(str(R.string.search_placeholder)).assertIsDisplayed()
        rule.onNodeWithText(str(R.string.tab_settings)).performClick()
        // The sign-in screen is opened from Settings so back has an auth layer to close.
        rule.onNodeWithText(str(R.string.settings_login_btn)).performClick()
        rule.onNodeWithText(str(R.string.auth_subtitle)).assertIsDisplayed()
        rule.pressBack()
        rule.onNodeWithText(str(R.string.auth_subtitle)).assertDoesNotExist()

        rule.onNodeWithText(str(R.string.favorites)).performScrollTo().performClick()
        rule.onNodeWithText(str(R.string.no_favorites)).assertIsDisplayed()
        rule.pressBack()
        rule.onNodeWithText(str(R.string.no_favorites)).assertDoesNotExist()
        rule.onNodeWithText(str(R.string.favorites)).assertIsDisplayed()
        // The activity must not be finishing before the last back, so the final check shows that
        // this press, and no earlier one, left the app.
        assertFalse(rule.activity.isFinishing)
        rule.pressBack()
        assertTrue(rule.activity.isFinishing)
    }
}

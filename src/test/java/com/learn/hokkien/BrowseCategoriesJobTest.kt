/*
 * As a free user, opens a free top card and a course card from Home and checks that each shows its
 * content. It then checks that a VIP category and the dialogue section's view more raise the
 * paywall instead and leave Home in place.
 */
package com.learn.hokkien

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Free user: Home's top cards and course cards open their category; a VIP category and
 * "view more" open the paywall instead. (A member's "view more" is in SearchJobTest.)
 */
@RunWith(RobolectricTestRunner::class)
class BrowseCategoriesJobTest {
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = startApp(rule)

    @Test
    fun cardsOpenCategoriesAndVipOnesThePaywall() {
        // This closes the paywall shown automatically after launch, so each later closePaywall
        // checks a paywall raised by a tap.
        rule.reachHomeAsFreeUser()
        rule.onNodeWithText("日常用语").performClick()
        rule.onNodeWithText("谢谢").assertIsDisplayed()
        rule.pressBack()
        rule.onNodeWithText(str(R.string.course_classroom_title)).performScrollTo().performClick()
        rule.onNodeWithText("老师好！").assertIsDisplayed()
        rule.pressBack()

        rule.onNodeWithText("动物").performScrollTo().performClick()
        rule.closePaywall()
        // The VIP category's content never opened behind the paywall.
        rule.onNodeWithText("狗").assertDoesNotExist()
        rule.onNodeWithText(str(R.string.dialogue)).performScrollTo().performClick()
        rule.onNodeWithText(str(R.string.view_more)).performScrollTo().performClick()
        rule.closePaywall()
        // After the paywall closes, Home still shows view more.
        rule.onNodeWithText(str(R.string.view_more)).assertIsDisplayed()
    }
}

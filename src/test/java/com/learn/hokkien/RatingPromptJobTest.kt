/*
 * Checks when the rating prompt appears and that an answer of like is final. The first heart
 * leaves the prompt hidden and the second raises it. Like opens an ACTION_VIEW to the store page
 * built from the package name. Afterwards fifteen plays, the count that raises the prompt in
 * PronunciationJobTest, must leave RatingManager quiet.
 */
package com.learn.hokkien

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.learn.hokkien.data.RatingManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The second favourite raises the rating prompt; "like" opens the store listing, and once
 * answered the prompt never comes back, not even on the 15th play. (Dislike: PronunciationJobTest.)
 */
@RunWith(RobolectricTestRunner::class)
class RatingPromptJobTest {
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = startApp(rule)

    @Test
    fun secondFavouriteAsksAndLikeOpensTheStoreOnce() {
        rule.reachHomeAsFreeUser()
        rule.onNodeWithText("日常用语").performClick()
        // Index 0 hearts the first card; one favourite is not yet enough for the prompt.
        rule.onAllNodesWithContentDescription("收藏")[0].performClick()
        rule.onNodeWithText(str(R.string.rating_title)).assertDoesNotExist()
        rule.onAllNodesWithContentDescription("收藏")[1].performClick()
        rule.onNodeWithText(str(R.string.rating_title)).assertIsDisplayed()

        rule.onNodeWithText(str(R.string.rating_option_like)).performClick()
        rule.onNodeWithText(str(R.string.rating_title)).assertDoesNotExist()
        val store = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${context.packageName}", store.dataString)

        // Expanding plays once and each of the fourteen 🐢 taps adds a play, so 1 + 14 = 15 plays
        // in all.
        rule.onNodeWithText("你好").performClick() // expands and auto-plays: play 1
        repeat(14) { rule.onNodeWithText("🐢").performClick() }
        assertFalse(RatingManager.isShowingPrompt)
        rule.onNodeWithText(str(R.string.rating_title)).assertDoesNotExist()
    }
}

/*
 * Drives the app's Compose UI under Robolectric to check favourites end to end. A free user opens
 * a category, hearts the second card, and FavoritesManager must then record id wc1_2. The activity
 * is recreated so the list has to come back from kept state. The test then opens the list from
 * Settings and checks the category chip, the search filter and the empty state. openFavorites only
 * taps tab and row texts, so it must run after the first-start screens are gone.
 */
package com.learn.hokkien

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.learn.hokkien.data.FavoritesManager
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A card's heart keeps the phrase across a restart; Settings > Favorites lists it under
 * its category chip and filters it; both empty states show.
 */
@RunWith(RobolectricTestRunner::class)
class FavoritesJobTest {
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = startApp(rule)

    /**
     * performScrollTo brings the Favorites row into view first, because it can sit below the
     * visible part of the Settings list.
     */
    private fun openFavorites() {
        rule.onNodeWithText(str(R.string.tab_settings)).performClick()
        rule.onNodeWithText(str(R.string.favorites)).performScrollTo().performClick()
    }

    @Test
    fun heartKeepsAPhraseThatTheListShowsAndFilters() {
        rule.reachHomeAsFreeUser()
        rule.onNodeWithText("日常用语").performClick()
        // Index 1 picks the second heart in the list, which belongs to the 谢谢 card checked as
        // wc1_2; index 0 would heart 你好 instead.
        rule.onAllNodesWithContentDescription("收藏")[1].performClick()
        assertTrue(FavoritesManager.isFavorite("wc1_2"))

        rule.activityRule.scenario.recreate()
        openFavorites()
        rule.onNodeWithText("谢谢").assertIsDisplayed()
        rule.onNodeWithText("你好").assertDoesNotExist()
        rule.onNodeWithText(str(R.string.filter_all)).assertIsDisplayed()
        rule.onNodeWithText("日常用语").performClick()
        rule.onNodeWithText("谢谢").assertIsDisplayed()

        val field = rule.onNode(hasSetTextAction())
        field.performTextInput("zzz")
        rule.onNodeWithText(str(R.string.no_search_results)).assertIsDisplayed()
        field.performTextClearance()
        // With the filter cleared only one favourite is left, so exactly one heart node matches;
        // unhearting it empties the list, and the chips, All included, disappear.
        rule.onNodeWithContentDescription("收藏").performClick()
        rule.onNodeWithText(str(R.string.no_favorites)).assertIsDisplayed()
        rule.onNodeWithText(str(R.string.filter_all)).assertDoesNotExist()
    }
}

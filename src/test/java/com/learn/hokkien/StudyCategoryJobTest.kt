/*
 * Opens one category as a free user and checks its phrase list, filter and card expansion. The
 * filter matches more than the Chinese text: uppercase THANK still finds 谢谢, and the romanized
 * pháinn, tone mark included, finds 不好意思. A match-less filter shows no_results. A collapsed card
 * hides its English, which appears only after a tap.
 */
package com.learn.hokkien

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A category's detail lists its phrases from assets/hokkien_data.json, the filter narrows
 * them (no_results when none match), and tapping a card opens its English and romanization.
 */
@RunWith(RobolectricTestRunner::class)
class StudyCategoryJobTest {
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = startApp(rule)

    @Test
    fun phrasesFilterAndExpand() {
        rule.reachHomeAsFreeUser()
        rule.onNodeWithText("日常用语").performClick()
        listOf("你好", "谢谢", "不好意思").forEach { rule.onNodeWithText(it).assertIsDisplayed() }

        // The only settable text field on the screen is the filter, so hasSetTextAction alone
        // finds it.
        val field = rule.onNode(hasSetTextAction())
        field.performTextInput("THANK")
        rule.onNodeWithText("谢谢").assertIsDisplayed()
        rule.onNodeWithText("你好").assertDoesNotExist()
        field.performTextReplacement("pháinn")
        rule.onNodeWithText("不好意思").assertIsDisplayed()
        rule.onNodeWithText("谢谢").assertDoesNotExist()
        field.performTextReplacement("zzz")
        rule.onNodeWithText(str(R.string.no_results)).assertIsDisplayed()
        field.performTextClearance()

        // Before the tap the English line must not exist, so the later check proves the tap
        // expanded the card.
        rule.onNodeWithText("Hello").assertDoesNotExist()
        rule.onNodeWithText("你好").performClick()
        // These lookups use the unmerged tree, where each text of the expanded card is its own
        // node.
        rule.onNodeWithText("Hello", useUnmergedTree = true).assertIsDisplayed()
        rule.onNodeWithText("lí-hó", useUnmergedTree = true).assertIsDisplayed()
        rule.onNodeWithText("(你好)", useUnmergedTree = true).assertIsDisplayed()
    }
}

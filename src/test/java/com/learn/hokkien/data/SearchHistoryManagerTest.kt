/*
 * Feeds terms to SearchHistoryManager and reads its history list, re-running init to show the list
 * is reloaded from storage.
 */
package com.learn.hokkien.data

import com.learn.hokkien.context
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Search history: newest first, no duplicates, at most 20, kept across starts. */
@RunWith(RobolectricTestRunner::class)
class SearchHistoryManagerTest {
    @Before
    fun start() = SearchHistoryManager.init(context)

    @Test
    fun aRepeatedTermMovesToTheFrontAndBlanksAreIgnored() {
        // " b " is trimmed to b and moved to the front; the whitespace-only term is dropped, so
        // three entries remain.
        listOf("a", "b", "c", " b ", "   ").forEach(SearchHistoryManager::add)
        assertEquals(listOf("b", "c", "a"), SearchHistoryManager.history)
    }

    @Test
    fun theNewestTwentyAreKeptAcrossInit() {
        (1..25).forEach { SearchHistoryManager.add("t$it") }
        SearchHistoryManager.init(context)
        // Of the 25 terms, t25 down to t6 remain: the five oldest are dropped.
        assertEquals((25 downTo 6).map { "t$it" }, SearchHistoryManager.history)
    }
}

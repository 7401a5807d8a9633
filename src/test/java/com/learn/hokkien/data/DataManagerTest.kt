/*
 * Loads DataManager from the bundled asset before each test, then only reads it. The tests check
 * the counts of the two category kinds and that filtering by category id returns only that
 * category's phrases. They also check the VIP flag, lookup by id across both category kinds, and
 * the empty display text for a phrase that has no English.
 */
package com.learn.hokkien.data

import com.learn.hokkien.context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The phrase data behind browsing, study, pronunciation and search: hokkien_data.json parsed once, then filtered; each
 * phrase's clip is in the assets.
 */
@RunWith(RobolectricTestRunner::class)
class DataManagerTest {
    @Before
    fun load() = DataManager.init(context)

    @Test
    fun categoriesAndPhrasesComeFromTheAsset() {
        assertEquals(12, DataManager.wordCategories.size)
        assertEquals(16, DataManager.categories.size)
        val greetings = DataManager.phrases("c1")
        assertEquals(3, greetings.size)
        assertTrue(greetings.all { it.categoryId == "c1" })
        assertTrue(DataManager.wordPhrases("word_c1").all { it.categoryId == "word_c1" })
        // c11 is expected to need VIP and c1 to be free; the !! fails the test outright if either
        // id is missing from the asset.
        assertTrue(DataManager.category("c11")!!.requiresVIP)
        assertTrue(!DataManager.category("c1")!!.requiresVIP)
        val clips = context.assets.list("audio")!!.toSet()
        // The expected clip names minus the files under audio must be empty, so a failure lists
        // exactly the words or phrases whose .wav is missing.
        assertEquals(emptyList<String>(), (DataManager.wordPhrases + DataManager.phrases).map { "${it.audioFileName}.wav" } - clips)
    }

    @Test
    fun anyCategoryFindsBothKinds() {
        assertSame(DataManager.wordCategory("word_c2"), DataManager.anyCategory("word_c2"))
        assertSame(DataManager.category("c2"), DataManager.anyCategory("c2"))
        assertNull(DataManager.anyCategory("nope"))
    }

    @Test
    fun aPhraseWithoutEnglishShowsAnEmptyText() {
        val all = DataManager.wordPhrases + DataManager.phrases
        // single throws if wc6_3 is missing or appears twice across both lists, so this id must
        // stay unique in the asset.
        val bare = all.single { it.id == "wc6_3" }
        assertNull(bare.english)
        assertEquals("", bare.displayEnglish)
    }
}

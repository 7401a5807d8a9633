/*
 * Walks RatingManager from each trigger to an answer. One test uses plays followed by a dislike.
 * The other uses favourites followed by a like, which starts a store activity. FavoritesManager's
 * toggles feed RatingManager's favourite trigger, and both are re-initialised before each test.
 */
package com.learn.hokkien.data

import android.content.Intent
import com.learn.hokkien.context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The rating prompt's triggers: the 15th pronunciation play and the 2nd favourite raise the prompt; after an
 * answer neither does. Each test ends answered, since the prompt's on-screen flag outlives a test.
 */
@RunWith(RobolectricTestRunner::class)
class RatingManagerTest {
    @Before
    fun start() {
        RatingManager.init(context)
        FavoritesManager.init(context)
    }

    private fun plays(n: Int) = repeat(n) { RatingManager.registerCardPronunciationPlay() }

    @Test
    fun theFifteenthPlayAsksAndADislikeEndsItForGood() {
        // Fourteen plays stay below the threshold; the fifteenth is the one that raises the
        // prompt.
        plays(14)
        assertFalse(RatingManager.isShowingPrompt)
        plays(1)
        assertTrue(RatingManager.isShowingPrompt)
        RatingManager.handleNeutralOrDislikeSelected()
        assertFalse(RatingManager.isShowingPrompt)
        // A neutral or dislike answer replaces the rating prompt with the feedback alert instead
        // of sending the user to the store.
        assertTrue(RatingManager.isShowingFeedbackAlert)
        // Two favourites raise the prompt in the other test, so the prompt staying down here shows
        // that an answer also silences the favourite trigger.
        FavoritesManager.toggleFavorite("p1")
        FavoritesManager.toggleFavorite("p2")
        assertFalse(RatingManager.isShowingPrompt)
    }

    @Test
    fun theSecondFavouriteAsksAndALikeOpensTheStore() {
        FavoritesManager.toggleFavorite("p1")
        assertFalse(RatingManager.isShowingPrompt)
        FavoritesManager.toggleFavorite("p2")
        assertTrue(RatingManager.isShowingPrompt)
        RatingManager.handleLikeSelected(context)
        // Robolectric records started activities instead of launching them; nextStartedActivity is
        // the intent handleLikeSelected sent.
        val store = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${context.packageName}", store.dataString)
        // Fifteen plays raise the prompt before any answer; after a like, they do not.
        plays(15)
        assertFalse(RatingManager.isShowingPrompt)
    }
}

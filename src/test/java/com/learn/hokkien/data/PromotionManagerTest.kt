/*
 * Drives PromotionManager with SubscriptionManager supplying the membership and Robolectric's
 * paused main looper as the clock. idle advances looper time and runs every task due by then,
 * which is how the countdown's ticks and its end are reached without real waiting. Both singletons
 * are initialised before each test, and the stored start time in the promotion preferences is what
 * a later init resumes from.
 */
package com.learn.hokkien.data

import android.os.Looper
import com.learn.hokkien.context
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The promotion's offer: first paywall visit of a free user only, once, one hour from its stored start. */
@RunWith(RobolectricTestRunner::class)
class PromotionManagerTest {
    @Before
    fun start() {
        SubscriptionManager.init(context)
        PromotionManager.init(context)
    }

    /**
     * Converts seconds to whole milliseconds, so idle(0.5) advances 500 ms of looper time.
     */
    private fun idle(seconds: Double) =
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((seconds * 1000).toLong()))

    @Test
    fun onlyAFreeUsersFirstVisitTriggers() {
        // The membership cached by an earlier run.
        context.getSharedPreferences("subscription", 0).edit().putBoolean("isPremium", true).commit()
        SubscriptionManager.init(context)
        PromotionManager.recordSubscriptionPageVisit()
        assertFalse(PromotionManager.shouldTriggerPromotion())
        // Clearing the cloud state drops the cached membership, so the user is now free while this
        // is still their only visit, and the offer may start.
        SubscriptionManager.clearCloudState()
        assertTrue(PromotionManager.shouldTriggerPromotion())
        // A second visit means the user is no longer on a first visit, so the trigger stays off
        // even for a free user.
        PromotionManager.recordSubscriptionPageVisit()
        assertFalse(PromotionManager.shouldTriggerPromotion())
    }

    @Test
    fun theOfferRunsOnceResumesFromItsStartAndEndsAfterTheHour() {
        PromotionManager.recordSubscriptionPageVisit()
        PromotionManager.triggerPromotion()
        assertEquals("59:59", PromotionManager.remainingTimeString())
        idle(0.5)
        assertTrue(PromotionManager.showPromotionAlert)
        assertFalse(PromotionManager.shouldTriggerPromotion())
        // 61.5 s have now passed since the start, leaving 3600 − 61.5 = 3538.5 s; 3538 whole
        // seconds is 58 min 58 s, hence 58:58.
        idle(61.0)
        assertEquals("58:58", PromotionManager.remainingTimeString())
        // A new start of the app, 100.5 s after the offer began.
        context.getSharedPreferences("promotion", 0).edit()
            .putLong("promotionStartTime", System.currentTimeMillis() - 100_500).commit()
        // Re-init resumes from the stored start instead of restarting the hour: 100.5 s elapsed
        // leaves 3499.5 s, and 3499 s is 58 min 19 s.
        PromotionManager.init(context)
        assertEquals("58:19", PromotionManager.remainingTimeString())
        // 3500 more seconds carries the elapsed time past 3600 s, so the offer is over and the
        // display shows 00:00 instead of a negative count.
        idle(3500.0)
        assertFalse(PromotionManager.isPromotionActive)
        assertEquals("00:00", PromotionManager.remainingTimeString())
    }
}

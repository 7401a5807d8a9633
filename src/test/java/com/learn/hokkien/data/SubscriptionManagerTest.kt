/*
 * Runs SubscriptionManager against the CloudServer that CloudServerRule provides, with TokenStore
 * and CloudApiClient initialised and signed out before each test. A sign-in goes through AuthApi
 * using the code CloudServer recorded for the email. A premium flag written straight into the
 * subscription preferences plays an earlier run's cache. Each refresh then shows whether the
 * cloud's answer replaced that flag, and the throttle test advances the looper clock to pass the
 * refresh window.
 */
package com.learn.hokkien.data

import android.os.Looper
import com.learn.hokkien.CloudServerRule
import com.learn.hokkien.R
import com.learn.hokkien.context
import com.learn.hokkien.settle
import com.learn.hokkien.data.cloud.CloudApiClient
import com.learn.hokkien.data.cloud.CloudResult
import com.learn.hokkien.data.cloud.TokenStore
import com.learn.hokkien.data.cloud.api.AuthApi
import com.learn.hokkien.str
import com.learn.hokkien.stubs.CloudServer
import java.net.URI
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The membership refresh from the cloud replacement, and the plan prices with their built-in fallback. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionManagerTest {
    @get:Rule
    val server = CloudServerRule()

    @Before
    fun start() {
        TokenStore.init(context)
        CloudApiClient.init(context)
        // clear after init drops any token a previous test saved, so every test starts signed out.
        TokenStore.clear()
        SubscriptionManager.init(context)
    }

    /** A membership cached by an earlier run, which the cloud may overwrite. */
    private fun cachedMember() {
        context.getSharedPreferences("subscription", 0).edit().putBoolean("isPremium", true).commit()
        SubscriptionManager.init(context)
        assertTrue(SubscriptionManager.isPremiumUser())
    }

    /**
     * The code comes from CloudServer's record of the last code sent to the address, as a user
     * would read it from mail.
     */
    private fun signIn(email: String) = runBlocking {
        AuthApi.sendEmailCode(email)
        val login = AuthApi.loginWithEmail(email, CloudServer.lastCodeFor(email)!!) as CloudResult.Success
        TokenStore.save(login.data.token, email, login.data.userInfo)
    }

    @Test
    fun refreshesAreThrottledForThirtySecondsUnlessForced() {
        signIn("free@example.com")
        cachedMember()
        SubscriptionManager.refreshFromCloud()
        settle { !SubscriptionManager.isPremiumUser() }
        assertFalse(SubscriptionManager.isPremiumUser())

        cachedMember()
        // This call comes within 30 s of the previous refresh and is throttled, so the cached flag
        // is still set after the 300 ms wait.
        SubscriptionManager.refreshFromCloud()
        settle(300)
        assertTrue(SubscriptionManager.isPremiumUser())
        // force skips the throttle, so the cloud's answer arrives again.
        SubscriptionManager.refreshFromCloud(force = true)
        settle { !SubscriptionManager.isPremiumUser() }
        assertFalse(SubscriptionManager.isPremiumUser())

        cachedMember()
        // Advancing looper time 30 s past the forced refresh ends the throttle window, so an
        // unforced refresh reaches the cloud again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        SubscriptionManager.refreshFromCloud()
        settle { !SubscriptionManager.isPremiumUser() }
        assertFalse(SubscriptionManager.isPremiumUser())
    }

    @Test
    fun withoutATokenTheCachedMembershipIsCleared() {
        cachedMember()
        // With no token the flag is cleared at once: the assert follows without any wait.
        SubscriptionManager.refreshFromCloud()
        assertFalse(SubscriptionManager.isPremiumUser())
    }

    @Test
    fun pricesComeFromTheCloudOnceLoadedElseBuiltIn() {
        CloudServer.stop()
        SubscriptionManager.loadPlans()
        settle(300)
        // With the server stopped the plans cannot load, and the built-in yearly price is shown
        // with two decimals, ¥38.00.
        assertEquals("¥38.00", SubscriptionManager.displayPrice(SubscriptionPlan.YEARLY))
        // The port is read from cloud_base_url, so the restarted server listens where
        // CloudApiClient sends requests.
        CloudServer.start(URI(str(R.string.cloud_base_url)).port)
        SubscriptionManager.loadPlans()
        settle { SubscriptionManager.cloudPlans.isNotEmpty() }
        // CloudServer's yearly price is the integer 38, shown as ¥38; the text format therefore
        // differs from the built-in ¥38.00.
        assertEquals("¥38", SubscriptionManager.displayPrice(SubscriptionPlan.YEARLY))
    }
}

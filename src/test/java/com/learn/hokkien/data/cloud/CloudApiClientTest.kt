/*
 * Calls CloudApiClient.call directly against CloudServer and checks how each reply maps to a
 * CloudResult. Code 0 gives Success holding the data object, another code gives an Error with that
 * code and message, and no server gives Failure. A -401 ends the session only when the call sent
 * the stored token.
 */
package com.learn.hokkien.data.cloud

import com.learn.hokkien.CloudServerRule
import com.learn.hokkien.context
import com.learn.hokkien.data.cloud.api.AuthApi
import com.learn.hokkien.stubs.CloudServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The envelope every cloud job reads, against the cloud replacement. */
@RunWith(RobolectricTestRunner::class)
class CloudApiClientTest {
    @get:Rule
    val server = CloudServerRule()

    @Before
    fun start() {
        TokenStore.init(context)
        CloudApiClient.init(context)
        TokenStore.clear()
        // Consumes any re-auth flag left by an earlier test, so the later check on reauthRequired
        // reflects only this test.
        AuthSession.consumeReauthRequired()
    }

    /**
     * Each request body holds only the action; withToken decides whether the stored token goes
     * with it.
     */
    private fun call(path: String, action: String, withToken: Boolean = false) =
        runBlocking { CloudApiClient.call(path, mapOf("action" to action), withToken) }

    @Test
    fun codeZeroIsSuccessWithDataAndOtherCodesAreErrors() {
        val plans = call("/product-center", "getPlans") as CloudResult.Success
        assertEquals(3, plans.data.getJSONArray("plans").length())
        // CloudServer answers an unknown action with -1 and 未知操作, which arrives as that Error
        // unchanged.
        assertEquals(CloudResult.Error(-1, "未知操作"), call("/product-center", "nope"))
    }

    @Test
    fun aRejectedSentTokenEndsTheSession() {
        runBlocking {
            AuthApi.sendEmailCode("late@example.com")
            val login = AuthApi.loginWithEmail("late@example.com", CloudServer.lastCodeFor("late@example.com")!!)
            TokenStore.save((login as CloudResult.Success).data.token, "late@example.com")
        }
        // The server forgets every token while the app still holds its own, so the stored token is
        // now rejected.
        CloudServer.dropTokens()
        // A -401 to a call that sent no token leaves the session alone.
        assertEquals(-401, (call("/subscribe-center", "getSubscription") as CloudResult.Error).code)
        assertTrue(TokenStore.isLoggedIn())
        // This time the token was sent, so the -401 clears it, and AuthSession shows signed out
        // with re-auth required.
        assertEquals(-401, (call("/subscribe-center", "getSubscription", true) as CloudResult.Error).code)
        assertNull(TokenStore.getToken())
        assertFalse(AuthSession.isLoggedIn.value)
        assertTrue(AuthSession.reauthRequired.value)
    }

    @Test
    fun noServerIsAFailure() {
        CloudServer.stop()
        // assertSame passes only if call returns the very Failure instance, not an equal copy.
        assertSame(CloudResult.Failure, call("/product-center", "getPlans"))
    }
}

/*
 * Saves two tokens in turn and then expires each one. This shows that clearExpired compares its
 * argument with the stored token before clearing it and raising AuthSession's re-auth flag.
 */
package com.learn.hokkien.data.cloud

import com.learn.hokkien.context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-in's re-auth: only a rejection of the token still stored ends the session. */
@RunWith(RobolectricTestRunner::class)
class TokenStoreTest {
    @Test
    fun aLateRejectionOfAnOldTokenKeepsTheNewSession() {
        TokenStore.init(context)
        TokenStore.save("old", "a@example.com")
        TokenStore.save("new", "a@example.com")
        // The stored token is new, so expiring old changes nothing.
        TokenStore.clearExpired("old")
        assertEquals("new", TokenStore.getToken())
        assertFalse(AuthSession.reauthRequired.value)
        TokenStore.clearExpired("new")
        assertNull(TokenStore.getToken())
        assertTrue(AuthSession.reauthRequired.value)
    }
}

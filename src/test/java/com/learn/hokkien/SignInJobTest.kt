/*
 * Runs email-code sign-in through the UI against CloudServer, which records each code it issues.
 * The test waits until a code exists for the address. It then enters a code sure to differ,
 * expecting a toast other than success and no token. Next it signs in with the real code. Finally
 * CloudServer forgets all tokens, and revisiting Settings must raise AuthSession.reauthRequired,
 * drop the local token and offer sign-in again. Each step relies on the state the previous one
 * leaves.
 */
package com.learn.hokkien

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.learn.hokkien.data.cloud.AuthSession
import com.learn.hokkien.data.cloud.TokenStore
import com.learn.hokkien.stubs.CloudServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Sign in with the mailed code; a wrong code is refused; a dropped token asks to sign in again. */
@RunWith(RobolectricTestRunner::class)
class SignInJobTest {
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = startApp(rule)

    @Test
    fun signInTakesOnlyTheMailedCodeAndAsksAgainWhenTheTokenIsDropped() {
        val email = "signin@example.com"
        rule.agreeToPrivacy()
        rule.onNodeWithText(str(R.string.tab_settings)).performClick()
        rule.onNodeWithText(str(R.string.settings_login_btn)).performClick()
        rule.onNode(hasSetTextAction() and hasText(str(R.string.auth_email_hint))).performTextInput(email)
        rule.onNodeWithText(str(R.string.auth_send_code)).performClick()
        rule.awaitApp { CloudServer.lastCodeFor(email) != null }
        rule.onNodeWithText("60s").assertIsDisplayed()
        val code = CloudServer.lastCodeFor(email)!!
        // The code field is the second settable text field on the sign-in screen, after the email
        // field found by its hint.
        val codeField = rule.onAllNodes(hasSetTextAction())[1]
        // The wrong code can never equal the issued one: 111111 when the real code is 000000,
        // otherwise 000000.
        codeField.performTextInput(if (code == "000000") "111111" else "000000")
        // Resetting the toasts here means the count awaited below sees only toasts from this login
        // attempt.
        ShadowToast.reset()
        rule.onNodeWithText(str(R.string.auth_login)).performClick()
        rule.awaitApp { ShadowToast.shownToastCount() > 0 }
        assertNotEquals(str(R.string.auth_login_success), ShadowToast.getTextOfLatestToast())
        assertFalse(TokenStore.isLoggedIn())

        codeField.performTextClearance()
        codeField.performTextInput(code)
        rule.onNodeWithText(str(R.string.auth_login)).performClick()
        rule.awaitApp { TokenStore.isLoggedIn() }
        // The signed-in name shown is the part of the address before the @.
        rule.onNodeWithText("signin").assertIsDisplayed()
        assertEquals(email, AuthSession.email.value)

        // Opening Settings again checks the membership with the token the server no longer knows.
        CloudServer.dropTokens()
        // Leaving for another tab and coming back reopens Settings, which checks the membership
        // with the token the server no longer knows.
        rule.onNodeWithText(str(R.string.tab_translation)).performClick()
        rule.onNodeWithText(str(R.string.tab_settings)).performClick()
        rule.awaitApp { AuthSession.reauthRequired.value }
        assertFalse(TokenStore.isLoggedIn())
        rule.onNodeWithText("Sign In").performClick()
        rule.onNodeWithText(str(R.string.auth_subtitle)).assertIsDisplayed()
    }
}

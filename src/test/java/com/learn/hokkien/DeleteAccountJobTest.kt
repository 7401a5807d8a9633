/*
 * Signs in and requests a deletion code. It first enters a code that differs from the mailed one
 * and expects a toast while the user stays signed in. It then enters the mailed code and expects
 * sign-out, the Settings login button and an empty verifyCode in the view model.
 */
package com.learn.hokkien

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.learn.hokkien.data.cloud.TokenStore
import com.learn.hokkien.ui.account.DeleteAccountViewModel
import com.learn.hokkien.stubs.CloudServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * Deleting the account takes the code mailed for it, then signs out back to Settings and
 * leaves no code for the next account.
 */
@RunWith(RobolectricTestRunner::class)
class DeleteAccountJobTest {
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = startApp(rule)

    @Test
    fun deletionTakesOnlyTheMailedCode() {
        val email = "delete@example.com"
        rule.agreeToPrivacy()
        rule.signIn(email)
        // The sign-in code is kept so the wait below can tell when a new code has been mailed.
        val signInCode = CloudServer.lastCodeFor(email)
        rule.onNodeWithText("delete").performClick()
        rule.onNodeWithText(str(R.string.account_delete_title)).performClick()
        rule.onNodeWithText(str(R.string.auth_send_code)).performClick()
        rule.awaitApp { CloudServer.lastCodeFor(email) != signInCode }
        // Sending a code starts a 60 second countdown on the screen.
        rule.onNodeWithText("60s").assertIsDisplayed()
        val code = CloudServer.lastCodeFor(email)!!
        val field = rule.onNode(hasSetTextAction())
        // This picks a code sure to differ from the mailed one: 111111 if the mailed code is
        // 000000, and 000000 otherwise.
        field.performTextInput(if (code == "000000") "111111" else "000000")
        // The toast count is reset so the wait below sees only a toast from this attempt.
        ShadowToast.reset()
        rule.onNodeWithText(str(R.string.account_delete_confirm_btn)).performClick()
        rule.awaitApp { ShadowToast.shownToastCount() > 0 }
        assertTrue(TokenStore.isLoggedIn())

        // Without clearing the field first, the mailed code would be typed after the wrong one.
        field.performTextClearance()
        field.performTextInput(code)
        rule.onNodeWithText(str(R.string.account_delete_confirm_btn)).performClick()
        rule.awaitApp { !TokenStore.isLoggedIn() }
        rule.onNodeWithText(str(R.string.settings_login_btn)).assertIsDisplayed()
        rule.onNodeWithText(str(R.string.account_title)).assertDoesNotExist()
        // The view model is read from the activity's store. verifyCode must be empty, so no code
        // is left for the next account.
        assertEquals("", ViewModelProvider(rule.activity)[DeleteAccountViewModel::class.java].uiState.value.verifyCode)
    }
}

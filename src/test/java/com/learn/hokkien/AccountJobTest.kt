/*
 * Signs in through Settings, opens the account page and checks that the email is shown. It then
 * logs out through the confirm dialog and checks both the screen and TokenStore.
 */
package com.learn.hokkien

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.learn.hokkien.data.cloud.TokenStore
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account page shows the signed-in user; logging out after the confirm dialog signs out. */
@RunWith(RobolectricTestRunner::class)
class AccountJobTest {
    private val rule = appRule()

    /**
     * The chain starts the cloud replacement before the activity, so the app's first cloud calls
     * reach it.
     */
    @get:Rule
    val chain: RuleChain = startApp(rule)

    @Test
    fun accountPageShowsTheUserAndLogsOut() {
        val email = "account@example.com"
        rule.agreeToPrivacy()
        rule.signIn(email)
        rule.onNodeWithText("account").performClick()
        rule.onNodeWithText(email).assertIsDisplayed()
        rule.onNodeWithText(str(R.string.settings_logout)).performClick()
        rule.onNodeWithText(str(R.string.account_logout_confirm)).assertIsDisplayed()
        rule.onNodeWithText(str(R.string.account_logout_confirm_btn)).performClick()
        // After logging out, the login button is back, and TokenStore holds neither a session nor
        // an email.
        rule.onNodeWithText(str(R.string.settings_login_btn)).assertIsDisplayed()
        assertFalse(TokenStore.isLoggedIn())
        assertNull(TokenStore.getEmail())
    }
}

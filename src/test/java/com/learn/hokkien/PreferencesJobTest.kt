/*
 * Walks the Settings rows after first-start consent. It flips the only toggle and recreates the
 * activity to see it stay off, tries the voice that cannot be chosen, then opens About, Contact,
 * rate, share and privacy. tap scrolls a row into view by its string resource and clicks it. open
 * also reads the next activity Robolectric recorded as started, so each open call must follow
 * exactly one launch, or it picks up a different intent.
 */
package com.learn.hokkien

import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.learn.hokkien.data.SettingsManager
import com.learn.hokkien.data.VoiceType
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Settings' preferences persist, About shows the version, contact copies, links leave the app. */
@RunWith(RobolectricTestRunner::class)
class PreferencesJobTest {
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = startApp(rule)

    private fun tap(res: Int) = rule.onNodeWithText(str(res)).performScrollTo().performClick()

    private fun open(res: Int): Intent = tap(res).let { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }

    @Test
    fun preferencesPersistAndTheRowsDoTheirJobs() {
        rule.agreeToPrivacy()
        rule.onNodeWithText(str(R.string.tab_settings)).performClick()
        // onNode(isToggleable()) needs exactly one toggle on screen; one click and then off after
        // recreate means the toggle starts on.
        rule.onNode(isToggleable()).performClick()
        rule.activityRule.scenario.recreate()
        rule.onNode(isToggleable()).assertIsOff()

        // The Xiamen voice is listed but cannot be chosen yet.
        tap(R.string.pronunciation_method)
        rule.onNodeWithText("${str(R.string.voice_xiamen)} (${str(R.string.coming_soon)})").performClick()
        rule.onNodeWithText(str(R.string.cancel)).performClick()
        // Picking the Xiamen entry and cancelling must leave the stored voice at QUANZHOU, so the
        // listed entry changes nothing.
        assertEquals(VoiceType.QUANZHOU, SettingsManager.voiceType)

        tap(R.string.about_info)
        rule.onNodeWithText(str(R.string.app_version, "1.1.0")).assertIsDisplayed()
        rule.pressBack()

        tap(R.string.contact_us)
        rule.onNodeWithText(str(R.string.copy)).performClick()
        val clipboard = context.getSystemService(ClipboardManager::class.java)!!
        assertEquals("support@app.example", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(str(R.string.copy_success_message), ShadowToast.getTextOfLatestToast())

        assertEquals("market://details?id=${context.packageName}", open(R.string.rate_app).dataString)
        // The share row starts a chooser-style intent that wraps the real send intent in
        // EXTRA_INTENT, so the text is read from that inner intent.
        val shared = open(R.string.share_app).getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(str(R.string.share_text), shared.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("https://app.example/privacy.html", open(R.string.privacy_policy).dataString)
    }
}

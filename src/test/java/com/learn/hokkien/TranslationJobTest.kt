package com.learn.hokkien

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import com.learn.hokkien.ui.translation.TranslationViewModel
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord

/** Holding the mic records and shows the cloud's text for a signed-in member; a free user gets the paywall. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PaidPayTask::class], instrumentedPackages = ["com.alipay.sdk"])
class TranslationJobTest {
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = startApp(rule)

    /** A microphone that hears a steady tone for a few reads, then nothing more. */
    private val voice = object : ShadowAudioRecord.AudioRecordSource {
        var reads = 0

        override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
            if (reads++ >= 16) return 0
            for (i in 0 until size) data[offset + i] = if (i % 2 == 1) 0x10 else 0
            return size
        }
    }

    private fun holdMic() {
        rule.onNodeWithText(str(R.string.tab_translation)).performClick()
        val mic = rule.onNodeWithContentDescription("录音").performScrollTo()
        mic.performTouchInput { down(center) }
        Thread.sleep(300)
        mic.performTouchInput { up() }
    }

    @Test
    fun holdingTheMicTranslatesForMembers() {
        rule.agreeToPrivacy()
        holdMic()
        rule.tickAgreement()
        rule.onNodeWithText(str(R.string.start_subscription)).performClick()
        rule.onNodeWithText(str(R.string.auth_subtitle)).assertIsDisplayed() // not signed in: asked to
        rule.pressBack()

        rule.buyMembership("speaker@example.com")
        ShadowAudioRecord.setSource(voice)
        val model = ViewModelProvider(rule.activity)[TranslationViewModel::class.java]
        holdMic() // the first press asks for the microphone; the grant comes after the release
        val asked = shadowOf(rule.activity).lastRequestedPermission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        rule.runOnUiThread {
            rule.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        rule.waitForIdle()
        assertFalse(model.isRecording)
        holdMic()
        rule.awaitApp { rule.onAllNodes(hasText("识别到", substring = true)).fetchSemanticsNodes().isNotEmpty() }

        // The phone turns while the mic is held: the recording still ends.
        voice.reads = 0
        rule.onNodeWithContentDescription("录音").performTouchInput { down(center) }
        rule.activityRule.scenario.recreate()
        assertFalse(model.isRecording)
    }
}

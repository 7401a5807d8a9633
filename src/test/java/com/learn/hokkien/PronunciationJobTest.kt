package com.learn.hokkien

import android.media.MediaPlayer
import android.media.PlaybackParams
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.learn.hokkien.data.AudioManager
import com.learn.hokkien.data.RatingManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * A card's play button plays its clip from assets/audio, the same phrase again stops it,
 * and the 15th play raises the rating prompt (answered here with "dislike": the feedback alert).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DevicePlayer::class])
class PronunciationJobTest {
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = startApp(rule)

    @Test
    fun playStopAndTheFifteenthPlayAsksForARating() {
        // The player's media, keyed as a device would know the clip: by its place in the assets.
        DataSource.setFileDescriptorTransform { _, offset -> "asset@$offset" }
        context.assets.openFd("audio/wc1_1.wav").use {
            ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(it.fileDescriptor, it.startOffset, it.length),
                ShadowMediaPlayer.MediaInfo(1000, 0)
            )
        }
        rule.reachHomeAsFreeUser()
        rule.onNodeWithText("日常用语").performClick()
        rule.onNodeWithText("你好").performClick() // expands; auto-play is on by default: play 1
        assertTrue(AudioManager.isPlaying)
        assertEquals("wc1_1", AudioManager.currentPlayingId)
        rule.onNodeWithContentDescription("暂停").performClick() // play 2: the same phrase stops
        assertFalse(AudioManager.isPlaying)
        rule.onNodeWithContentDescription("播放").performClick() // play 3
        assertTrue(AudioManager.isPlaying)
        repeat(11) { rule.onNodeWithText("🐢").performClick() }
        assertFalse(RatingManager.isShowingPrompt)
        rule.onNodeWithText("🐢").performClick()
        rule.onNodeWithText(str(R.string.rating_title)).assertIsDisplayed()
        rule.onNodeWithText(str(R.string.rating_option_dislike)).performClick()
        rule.onNodeWithText(str(R.string.rating_prompt_thanks_title)).assertIsDisplayed()
        rule.onNodeWithText(str(R.string.rating_prompt_ok)).performClick()
        rule.onNodeWithText(str(R.string.rating_prompt_thanks_title)).assertDoesNotExist()
    }
}

/** The host's player, with the playback parameters that a device's player reports. */
@Implements(MediaPlayer::class)
class DevicePlayer : ShadowMediaPlayer() {
    private var params = PlaybackParams()

    @Implementation
    protected fun getPlaybackParams(): PlaybackParams = params

    @Implementation
    protected fun setPlaybackParams(p: PlaybackParams) { params = p }
}

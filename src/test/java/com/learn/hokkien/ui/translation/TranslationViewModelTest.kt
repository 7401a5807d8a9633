/*
 * Records through TranslationViewModel with a scripted microphone and lets the recording go to
 * CloudServer, checking the error text for each outcome. speak clears the previous error, records,
 * stops and waits until translating ends. Within one test the cases run in order: signed out, then
 * signed in without a membership, then server stopped.
 */
package com.learn.hokkien.ui.translation

import android.Manifest
import android.app.Application
import com.learn.hokkien.CloudServerRule
import com.learn.hokkien.context
import com.learn.hokkien.settle
import com.learn.hokkien.data.cloud.CloudApiClient
import com.learn.hokkien.data.cloud.CloudResult
import com.learn.hokkien.data.cloud.TokenStore
import com.learn.hokkien.data.cloud.api.AuthApi
import com.learn.hokkien.stubs.CloudServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

/** The translation's error texts, for a recording sent through TranslateApi to the cloud replacement. */
@RunWith(RobolectricTestRunner::class)
class TranslationViewModelTest {
    @get:Rule
    val server = CloudServerRule()

    /**
     * One view model serves every speak call within a test; JUnit 4 builds a new test instance per
     * test, so each test starts with a fresh one.
     */
    private val vm = TranslationViewModel()

    @Before
    fun start() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        TokenStore.init(context)
        CloudApiClient.init(context)
        TokenStore.clear()
    }

    /** Records [bytes] of a loud tone, sends it and returns the error shown. */
    private fun speak(bytes: Int): String? {
        var left = bytes
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(buf: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                val n = minOf(size, left)
                // Every byte is 0x40, so each 16-bit sample is 0x4040 = 16448, far above
                // CloudServer's silence threshold of 328.
                buf.fill(0x40, offset, offset + n)
                return n.also { left -= n }
            }
        })
        // Clears the previous message, so the one returned belongs to this recording.
        vm.consumeError()
        assertEquals(TranslationViewModel.StartRecordingResult.Success, vm.startRecording(context))
        vm.stopRecordingAndTranslate()
        settle { !vm.isTranslating }
        return vm.errorMessage
    }

    @Test
    fun aRecordingWithoutSoundIsTooShort() {
        // Even while signed out the result is the too-short text, not the sign-in one, so an empty
        // recording is rejected before any cloud call.
        assertEquals("录音时长太短，请重新录音", speak(0))
    }

    @Test
    fun rejectionsAndAnUnreachableCloudAreExplained() {
        // 32000 bytes is one second at 16 kHz, 16-bit mono; with no token the result is the
        // sign-in message.
        assertEquals("请先登录", speak(32000))
        runBlocking {
            AuthApi.sendEmailCode("free@example.com")
            val login = AuthApi.loginWithEmail("free@example.com", CloudServer.lastCodeFor("free@example.com")!!)
            TokenStore.save((login as CloudResult.Success).data.token, "free@example.com")
        }
        // CloudServer answers a non-member with -403 and its own text, but the view model shows
        // its subscription message instead.
        assertEquals("此功能需要订阅会员后使用", speak(32000))
        CloudServer.stop()
        // With the server stopped the call is a Failure, shown as the network message.
        assertEquals("网络异常，请稍后重试", speak(32000))
    }
}

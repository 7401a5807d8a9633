/*
 * Feeds AudioRecorder scripted microphone data through ShadowAudioRecord and reads back the file
 * it writes. The first test parses the 44-byte header field by field and compares the samples
 * after it. The second uses a source that never runs out while recording and advances the clock
 * past 30 s, so the recorder must stop itself.
 */
package com.learn.hokkien.data.translation

import android.Manifest
import android.app.Application
import android.media.AudioRecord
import com.learn.hokkien.context
import com.learn.hokkien.settle
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowSystemClock

/** The translation's recording: the microphone's PCM saved behind a 44-byte WAV header. */
@RunWith(RobolectricTestRunner::class)
class AudioRecorderTest {
    @Test
    fun theRecordingIsAMono16BitWav() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // At 16 kHz mono with 2 bytes per sample, 32000 bytes is one second of audio; the byte
        // values cycle through 0 to 250.
        val pcm = ByteArray(32000) { (it % 251).toByte() }
        var at = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(buf: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                // Hands out the remaining bytes in chunks of at most size; once all 32000 have
                // been delivered it returns 0.
                val n = minOf(size, pcm.size - at)
                System.arraycopy(pcm, at, buf, offset, n)
                return n.also { at += n }
            }
        })
        val recorder = AudioRecorder(context)
        assertTrue(recorder.hasPermission())
        assertTrue(recorder.start(context.cacheDir))
        val bytes = recorder.stop()!!.readBytes()

        val h = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        fun tag(at: Int) = String(bytes, at, 4, Charsets.US_ASCII)
        assertEquals(listOf("RIFF", "WAVE", "fmt ", "data"), listOf(tag(0), tag(8), tag(12), tag(36)))
        // The RIFF size is the file length minus 8: 44 + 32000 − 8 = 32036.
        assertEquals(32036, h.getInt(4))
        // A 16-byte fmt chunk, followed by format 1 (PCM) and 1 channel.
        assertEquals(16, h.getInt(16))
        assertEquals(listOf(1, 1), listOf(h.getShort(20).toInt(), h.getShort(22).toInt()))
        // The byte rate is 16000 samples/s × 1 channel × 2 bytes = 32000.
        assertEquals(listOf(16000, 32000), listOf(h.getInt(24), h.getInt(28)))
        // The block align is 2 bytes per frame, at 16 bits per sample.
        assertEquals(listOf(2, 16), listOf(h.getShort(32).toInt(), h.getShort(34).toInt()))
        // The data size equals the bytes delivered, and those bytes follow the header unchanged.
        assertEquals(32000, h.getInt(40))
        assertArrayEquals(pcm, bytes.copyOfRange(44, bytes.size))
    }

    /** A microphone that keeps hearing while it records: capture ends by itself at the 30 s limit. */
    @Test
    @Config(instrumentedPackages = ["com.learn.hokkien.data.translation"])
    fun captureEndsAtThirtySeconds() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        var reads = 0
        // The provider gives each AudioRecord its own source, which reads that record's state. It
        // returns full buffers while recording and 0 once stopped, and the 5 ms sleep paces each
        // read.
        ShadowAudioRecord.setSourceProvider { record ->
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(buf: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                    reads++
                    Thread.sleep(5)
                    return if (record.recordingState == AudioRecord.RECORDSTATE_RECORDING) size else 0
                }
            }
        }
        // A separate directory, so any file that appears in it can only be this recording.
        val dir = File(context.cacheDir, "limit").apply { mkdirs() }
        val recorder = AudioRecorder(context)
        assertTrue(recorder.start(dir))
        settle { reads > 0 } // capture has begun
        // The instrumented package makes AudioRecorder's clock reads follow ShadowSystemClock, so
        // this jump takes it past the 30 s limit without real waiting.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31))
        // A file appears before stop is called, showing the recorder saved the capture on its own
        // at the limit.
        assertTrue(settle(2000) { dir.listFiles()!!.isNotEmpty() })
        // Ends the test's recording; its result is not checked.
        recorder.stop()
    }
}

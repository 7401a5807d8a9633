/*
 * Records mono 16-bit PCM from the microphone at 16 kHz and saves it as a WAV file in the given
 * directory. start() opens the recorder and launches a thread that buffers samples in memory until
 * the volatile flag is cleared or 30 seconds pass. stop() clears the flag, stops the recorder,
 * waits for the thread and returns the file. The file is written only after capture ends.
 */
package com.learn.hokkien.data.translation

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import androidx.core.content.ContextCompat
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

class AudioRecorder(private val context: Context) {
    private var audioRecord: AudioRecord? = null
    private var recordingThread: Thread? = null
    private var outputFile: File? = null
    @Volatile
    private var isRecording = false

    companion object {
        const val SAMPLE_RATE = 16000
        private const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
        private const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT
        private const val MAX_DURATION_MS = 30_000  // 最长 30 秒
    }

    fun hasPermission(): Boolean = ContextCompat.checkSelfPermission(
        context, Manifest.permission.RECORD_AUDIO,
    ) == PackageManager.PERMISSION_GRANTED

    /** 开始录制，录音在后台线程写入 WAV 文件；成功开始时返回 true */
    fun start(cacheDir: File): Boolean {
        // A second start while recording is refused rather than replacing the running thread.
        if (isRecording) return false

        val minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT)
        // A non-positive size signals an error or an unsupported format, so no recorder is
        // created.
        if (minBufferSize <= 0) return false

        // The recorder gets twice the minimum buffer, while the thread reads in minimum-size
        // chunks.
        val record = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            SAMPLE_RATE,
            CHANNEL_CONFIG,
            AUDIO_FORMAT,
            minBufferSize * 2,
        )
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            return false
        }

        outputFile = File(cacheDir, "translation_${System.currentTimeMillis()}.wav")
        audioRecord = record
        // The flag is set before the thread starts so that its loop runs at once.
        isRecording = true
        record.startRecording()

        recordingThread = Thread {
            writeWavFile(record, outputFile!!, minBufferSize)
        }.also { it.start() }

        return true
    }

    /** 停止录制，返回最终文件 */
    fun stop(): File? {
        // When idle, this returns the last file, which is null before the first start.
        if (!isRecording) return outputFile
        isRecording = false

        try { audioRecord?.stop() } catch (_: Exception) {}
        // Waits up to 3 seconds for the thread to drain and write the file, then continues either
        // way.
        recordingThread?.join(3000)
        recordingThread = null
        audioRecord?.release()
        audioRecord = null

        return outputFile
    }

    fun recording(): Boolean = isRecording

    // 将 PCM 写入 WAV 文件
    private fun writeWavFile(record: AudioRecord, file: File, bufferSize: Int) {
        val pcmOut = ByteArrayOutputStream()
        val buffer = ByteArray(bufferSize)
        val startTime = System.currentTimeMillis()

        while (isRecording) {
            val read = record.read(buffer, 0, buffer.size)
            if (read > 0) {
                pcmOut.write(buffer, 0, read)
            }
            // 超时检查
            // At the limit the recorder is stopped as well, so the drain below ends.
            if (System.currentTimeMillis() - startTime > MAX_DURATION_MS) {
                try { record.stop() } catch (_: Exception) {}
                break
            }
        }
        // 读取剩余数据
        do {
            // After the loop ends, reads continue until the recorder returns nothing, collecting
            // audio still buffered at stop.
            val read = record.read(buffer, 0, buffer.size)
            if (read > 0) { pcmOut.write(buffer, 0, read) }
        } while (read > 0)

        val pcm = pcmOut.toByteArray()
        // With no audio, the file is never created.
        if (pcm.isEmpty()) return

        // 写 WAV 头 + PCM 数据，写入失败时忽略
        try {
            FileOutputStream(file).use { out ->
                writeWavHeader(out, pcm.size, SAMPLE_RATE, 1, 16)
                out.write(pcm)
            }
        } catch (_: Exception) {
        }
    }

    private fun writeWavHeader(out: FileOutputStream, dataSize: Int, sampleRate: Int, channels: Int, bitsPerSample: Int) {
        // For example, 16000 Hz × 1 channel × 16 bits / 8 gives 32000 bytes per second.
        val byteRate = sampleRate * channels * bitsPerSample / 8
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray())
        // The RIFF size counts everything after the first 8 bytes: 36 header bytes plus the data,
        // so 32000 data bytes gives 32036.
        header.putInt(dataSize + 36)
        header.put("WAVE".toByteArray())
        header.put("fmt ".toByteArray())
        header.putInt(16)                   // chunk size
        header.putShort(1)                  // PCM
        header.putShort(channels.toShort())
        header.putInt(sampleRate)
        header.putInt(byteRate)
        header.putShort((channels * bitsPerSample / 8).toShort())
        header.putShort(bitsPerSample.toShort())
        header.put("data".toByteArray())
        header.putInt(dataSize)
        out.write(header.array())
    }
}

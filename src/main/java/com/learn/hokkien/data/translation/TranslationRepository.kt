/*
 * Reads a recorded WAV file whole and rejects it when it holds no more than the 44-byte header.
 * Otherwise it sends the bytes Base64-encoded without line breaks to TranslateApi and returns that
 * call's result.
 */
package com.learn.hokkien.data.translation

import android.util.Base64
import com.learn.hokkien.data.cloud.CloudResult
import com.learn.hokkien.data.cloud.api.TranslateApi
import java.io.File

/**
 * 同声传译仓库。
 * 流程：录音文件 → 直接读取为 Base64 → 上传给 API。
 */
class TranslationRepository {

    suspend fun translate(
        audioFile: File,
    ): CloudResult<TranslateApi.TranslateResult> {
        val audioBytes = audioFile.readBytes()
        if (audioBytes.size <= 44) {  // 只有 WAV 头，没有实际数据
            return CloudResult.Error(-1, "录音时长太短，请重新录音")
        }
        val base64Audio = Base64.encodeToString(audioBytes, Base64.NO_WRAP)
        return TranslateApi.translateAudioBase64(base64Audio)
    }
}

/*
 * Sends base64-encoded audio to the translate-center cloud function with withToken = true, maps
 * successful data into TranslateResult, and passes Error and Failure through unchanged.
 */
package com.learn.hokkien.data.cloud.api

import com.learn.hokkien.data.cloud.CloudApiClient
import com.learn.hokkien.data.cloud.CloudResult

/**
 * 云函数 translate-center 封装：提交 base64 音频，返回文本与可选提示。
 */
object TranslateApi {

    data class TranslateResult(
        val text: String,
        val hint: String? = null  // 后端返回的可选提示
    )

    suspend fun translateAudioBase64(audioBase64: String): CloudResult<TranslateResult> {
        /**
         * A missing "text" becomes an empty string, while a missing or empty "hint" becomes null.
         */
        return when (val res = CloudApiClient.call(
            "/translate-center",
            mapOf("action" to "translateAudioBase64", "audioBase64" to audioBase64),
            withToken = true
        )) {
            is CloudResult.Success -> CloudResult.Success(
                TranslateResult(
                    text = res.data.optString("text", ""),
                    hint = res.data.optString("hint").takeIf { it.isNotEmpty() }
                )
            )
            is CloudResult.Error -> res
            is CloudResult.Failure -> res
        }
    }
}

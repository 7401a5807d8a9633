/*
 * Runs a record-then-translate screen whose state lives in Compose fields the UI reads.
 * startRecording sets up the recorder and begins capture into the cache directory.
 * stopRecordingAndTranslate stops it, keeps the file for replay, and sends it to the repository on
 * viewModelScope. The outcome becomes either translatedText with the feedback bar, or errorMessage
 * until consumeError clears it. One AudioPlayerHelper replays the kept file and is released when a
 * new recording starts or the model is cleared.
 */
package com.learn.hokkien.ui.translation

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.learn.hokkien.data.cloud.CloudResult
import com.learn.hokkien.data.translation.AudioPlayerHelper
import com.learn.hokkien.data.translation.AudioRecorder
import com.learn.hokkien.data.translation.TranslationRepository
import java.io.File
import kotlinx.coroutines.launch

class TranslationViewModel(
    private val repository: TranslationRepository = TranslationRepository(),
) : ViewModel() {

    sealed class StartRecordingResult {
        data object Success : StartRecordingResult()
        data object NeedPermission : StartRecordingResult()
        data object Failed : StartRecordingResult()
    }

    var translatedText by mutableStateOf("")
        private set

    var isRecording by mutableStateOf(false)
        private set

    var isTranslating by mutableStateOf(false)
        private set

    var hasRecording by mutableStateOf(false)
        private set

    var isPlayingRecording by mutableStateOf(false)
        private set

    var showFeedbackBar by mutableStateOf(false)
        private set

    var errorMessage by mutableStateOf<String?>(null)
        private set

    private var audioRecorder: AudioRecorder? = null
    private val audioPlayer = AudioPlayerHelper()
    private var recordingFile: File? = null

    fun startRecording(context: Context): StartRecordingResult {
        // The recorder is built once from the application context and reused on every later call.
        val recorder = audioRecorder ?: AudioRecorder(context.applicationContext).also {
            audioRecorder = it
        }
        if (!recorder.hasPermission()) {
            return StartRecordingResult.NeedPermission
        }
        // A failed start leaves all state untouched, so the previous translation and feedback bar
        // stay visible.
        if (!recorder.start(context.cacheDir)) {
            return StartRecordingResult.Failed
        }
        translatedText = ""
        showFeedbackBar = false
        isRecording = true
        // Any replay of the previous recording is released before the new capture runs.
        stopPlayback()
        return StartRecordingResult.Success
    }

    fun stopRecordingAndTranslate() {
        // Calls made while not recording do nothing, so a second stop tap cannot translate twice.
        if (!isRecording) return

        val wavFile = audioRecorder?.stop()
        isRecording = false
        recordingFile = wavFile
        // A file no longer than the 44-byte WAV header holds no audio.
        hasRecording = wavFile?.exists() == true &&
            wavFile.length() > 44L

        // The explicit null check is needed for wavFile to be non-null inside the coroutine,
        // because hasRecording is a mutable property.
        if (!hasRecording || wavFile == null) {
            showError("录音时长太短，请重新录音")
            return
        }

        isTranslating = true
        viewModelScope.launch {
            when (val result = repository.translate(wavFile)) {
                is CloudResult.Success -> {
                    val spoken = result.data.text.trim()
                    // Text that is blank after trimming counts as no speech, and the server hint
                    // is shown when one is given.
                    if (spoken.isEmpty()) {
                        showError(result.data.hint ?: "未检测到语音，请重试并清晰地说话")
                    } else {
                        translatedText = spoken
                        showFeedbackBar = true
                    }
                }
                is CloudResult.Error ->
                    showError(mapTranslateError(result.code, result.message))
                is CloudResult.Failure ->
                    showError("网络异常，请稍后重试")
            }
            // This runs after whichever branch set the text or the error.
            isTranslating = false
        }
    }

    fun togglePlayback() {
        val file = recordingFile ?: return
        if (isPlayingRecording) {
            audioPlayer.pause()
            isPlayingRecording = false
            return
        }
        // The completion callback clears the flag when the file finishes playing on its own.
        audioPlayer.play(file) {
            isPlayingRecording = false
        }
        isPlayingRecording = true
    }

    fun dismissFeedbackBar() {
        showFeedbackBar = false
    }

    /** Accurate → just close bar. */
    fun onAccurateFeedback() {
        showFeedbackBar = false
    }

    /** Inaccurate → close bar. */
    fun onInaccurateFeedback() {
        showFeedbackBar = false
    }

    fun consumeError() {
        errorMessage = null
    }

    private fun stopPlayback() {
        audioPlayer.release()
        isPlayingRecording = false
    }

    private fun showError(message: String) {
        errorMessage = message
    }

    /** 根据后端错误码与消息，把 -4xx 专属引导"亮"出来，其它网络/语音问题走默认软提示。 */
    private fun mapTranslateError(code: Int, serverMsg: String): String = when {
        // -401 未登录
        code == -401 -> "请先登录"
        // -403 会员权限拦截
        code == -403 -> if (serverMsg.contains("会员")) {
            "此功能需要订阅会员后使用"
        } else {
            "语音识别失败，请稍后重试"
        }
        // 录音/语音问题（太短、未检测到语音等）——原样展示后端提示
        serverMsg.contains("太短") || serverMsg.contains("未检测") || serverMsg.contains("语音") ->
            serverMsg
        // Codes other than -401 and -403 with a blank message, such as -500 with "", fall here. A
        // -403 whose message lacks the membership word gets the generic text even if it mentions
        // speech, because the code checks come first.
        serverMsg.isBlank() -> "语音识别失败，请稍后重试"
        else -> "语音识别失败，请稍后重试"
    }

    override fun onCleared() {
        // This stops a capture still running when the screen goes away, before the player is
        // released.
        audioRecorder?.stop()
        audioPlayer.release()
        super.onCleared()
    }
}

/*
 * Plays one bundled phrase clip at a time through a single MediaPlayer and exposes its state as
 * Compose state so the UI can react. init must run before playAudio, because the lateinit context
 * is used to open assets. playAudio stops any current clip, probes candidate asset paths, then
 * prepares and starts a new player. Either the completion listener or stopAudio then releases that
 * player and clears isPlaying and currentPlayingId.
 */
package com.learn.hokkien.data

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Plays the per-phrase audio clips bundled in assets/audio/. Supports a slow speed
 * for re-listening. For phrases without a bundled clip, playback no-ops silently.
 */
object AudioManager {

    private lateinit var appContext: Context
    private var player: MediaPlayer? = null

    var isPlaying: Boolean by mutableStateOf(false)
        private set
    var currentPlayingId: String? by mutableStateOf(null)
        private set

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /**
     * Play a phrase's audio. `fileName` is the audioFileName from the data, possibly
     * with a .mp3/.m4a extension we strip. Playing the phrase that is already playing
     * stops it instead.
     */
    fun playAudio(fileName: String, phraseId: String, speed: Float = 1.0f) {
        if (currentPlayingId == phraseId && isPlaying) { stopAudio(); return }
        stopAudio()

        // For example "greet.mp3" becomes "greet", and the lookup tries audio/greet.m4a, then
        // audio/greet.mp3, then audio/greet.wav, keeping the first path whose descriptor opens.
        val id = fileName.removeSuffix(".mp3").removeSuffix(".m4a")
        val canonical = listOf("audio/$id.m4a", "audio/$id.mp3", "audio/$id.wav")
        val path = canonical.firstOrNull { p ->
            runCatching { appContext.assets.openFd(p).close() }.isSuccess
        } ?: return // no clip for this phrase — stay silent

        try {
            // Stored at once, so stopAudio in the catch below releases it if a later step throws.
            val mp = MediaPlayer().also { player = it }
            appContext.assets.openFd(path).use { afd ->
                mp.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            }
            mp.prepare()
            mp.playbackParams = mp.playbackParams.setSpeed(speed)
            // Releases the finished player but clears the field only if it still holds this
            // instance, so a newer player started since is not dropped.
            mp.setOnCompletionListener { state ->
                isPlaying = false
                currentPlayingId = null
                state.release()
                if (player === state) player = null
            }
            mp.start()
            isPlaying = true
            currentPlayingId = phraseId
        } catch (_: Throwable) {
            stopAudio()
        }
    }

    fun playAudioSlowly(fileName: String, phraseId: String) {
        playAudio(fileName, phraseId, speed = 0.7f)
    }

    fun stopAudio() {
        // stop is wrapped because it can throw in some player states, and release still runs
        // either way.
        player?.let { runCatching { it.stop() }; it.release() }
        player = null
        isPlaying = false
        currentPlayingId = null
    }
}

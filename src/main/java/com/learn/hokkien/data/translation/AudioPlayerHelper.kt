/*
 * Plays one audio file at a time through a single MediaPlayer. Any earlier player is released
 * before each new playback, and completion is reported through the caller's callback.
 */
package com.learn.hokkien.data.translation

import android.media.MediaPlayer
import java.io.File

/** 播放译后音频 */
class AudioPlayerHelper {
    private var mediaPlayer: MediaPlayer? = null

    fun play(file: File, onComplete: () -> Unit) {
        // The previous player is freed first, so only one ever plays.
        release()
        // Stored at once, so release frees it even when setup or prepare throws.
        val player = MediaPlayer().also { mediaPlayer = it }
        player.setDataSource(file.absolutePath)
        player.prepare()
        player.setOnCompletionListener { onComplete() }
        player.start()
    }

    fun pause() {
        mediaPlayer?.takeIf { it.isPlaying }?.pause()
    }

    fun isPlaying(): Boolean = mediaPlayer?.isPlaying == true

    fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
    }
}

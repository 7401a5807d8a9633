/*
 * Stops audio through AudioManager when a DisposableEffect returning this result leaves
 * composition.
 */
package com.learn.hokkien.ui.search

import androidx.compose.runtime.DisposableEffectResult
import com.learn.hokkien.data.AudioManager

internal class StopAudioOnDispose : DisposableEffectResult {
    override fun dispose() {
        AudioManager.stopAudio()
    }
}

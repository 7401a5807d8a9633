/*
 * Holds three user settings as Compose state backed by SharedPreferences. init reads the stored
 * values, defaulting to auto-play on, the Quanzhou voice and reminders on. Each setter updates the
 * state first, then queues an asynchronous write with apply. The setters need init to have run,
 * since prefs is lateinit.
 */
package com.learn.hokkien.data

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** 设置（SharedPreferences 持久化存储） */
object SettingsManager {
    private const val PREFS_NAME = "settings"
    private const val KEY_AUTO_PLAY = "autoPlayAudio"
    private const val KEY_VOICE_TYPE = "voiceType"
    private const val KEY_REMINDER = "learningReminder"

    private lateinit var prefs: SharedPreferences

    var autoPlayAudio: Boolean by mutableStateOf(true)
        private set
    var voiceType: VoiceType by mutableStateOf(VoiceType.QUANZHOU)
        private set
    var learningReminder: Boolean by mutableStateOf(true)
        private set

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        autoPlayAudio = prefs.getBoolean(KEY_AUTO_PLAY, true)
        // Stores the enum's key string; a missing or unknown value falls back to QUANZHOU through
        // VoiceType.from.
        voiceType = VoiceType.from(prefs.getString(KEY_VOICE_TYPE, null))
        learningReminder = prefs.getBoolean(KEY_REMINDER, true)
    }

    fun setAutoPlay(enabled: Boolean) { autoPlayAudio = enabled; prefs.edit().putBoolean(KEY_AUTO_PLAY, enabled).apply() }
    fun setVoice(type: VoiceType) { voiceType = type; prefs.edit().putString(KEY_VOICE_TYPE, type.key).apply() }
    fun setReminder(enabled: Boolean) { learningReminder = enabled; prefs.edit().putBoolean(KEY_REMINDER, enabled).apply() }
}

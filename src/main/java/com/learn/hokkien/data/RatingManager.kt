/*
 * Decides when to show an in-app rating prompt and records the user's answer in SharedPreferences.
 * Two triggers each fire once: the 15th pronunciation play, and the favorite count reaching 2.
 * Both go through showPromptIfEligible, which stays silent forever once the user has responded. A
 * like sends the user to the Play Store listing, while a neutral or dislike answer opens a
 * feedback alert instead.
 */
package com.learn.hokkien.data

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** 应用内评分提示：发音播放次数达到阈值 / 收藏数达到 2 时触发；用户回应后不再提示 */
object RatingManager {
    private const val PREFS_NAME = "rating"
    private const val KEY_PLAY_COUNT = "pronunciationPlayCount"
    private const val KEY_PRONUNCIATION_SHOWN = "pronunciationPromptShown"
    private const val KEY_FAVORITE_SHOWN = "secondFavoritePromptShown"
    private const val KEY_RESPONDED = "hasRespondedToPrompt"

    private const val PLAY_THRESHOLD = 15

    private lateinit var prefs: SharedPreferences

    var isShowingPrompt: Boolean by mutableStateOf(false)
        private set
    var isShowingFeedbackAlert: Boolean by mutableStateOf(false)

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /** 累计卡片发音播放次数，达到阈值时提示 */
    fun registerCardPronunciationPlay() {
        val count = prefs.getInt(KEY_PLAY_COUNT, 0) + 1
        prefs.edit().putInt(KEY_PLAY_COUNT, count).apply()
        // Equality, not >=, so only the 15th play qualifies; the shown flag is set even when an
        // earlier response suppresses the prompt.
        if (count == PLAY_THRESHOLD && !prefs.getBoolean(KEY_PRONUNCIATION_SHOWN, false)) {
            prefs.edit().putBoolean(KEY_PRONUNCIATION_SHOWN, true).apply()
            showPromptIfEligible()
        }
    }

    /** 收藏数变化时调用 */
    fun onFavoriteCountChanged(count: Int) {
        // Fires only when the count lands exactly on 2, for example going from 1 to 2, and only
        // once ever.
        if (count == 2 && !prefs.getBoolean(KEY_FAVORITE_SHOWN, false)) {
            prefs.edit().putBoolean(KEY_FAVORITE_SHOWN, true).apply()
            showPromptIfEligible()
        }
    }

    // MARK: - Handlers

    fun handleLikeSelected(context: Context) {
        isShowingPrompt = false
        markResponded()
        openPlayStore(context)
    }

    fun handleNeutralOrDislikeSelected() {
        isShowingPrompt = false
        markResponded()
        isShowingFeedbackAlert = true
    }

    // MARK: - Internals

    private fun showPromptIfEligible() {
        if (prefs.getBoolean(KEY_RESPONDED, false)) return
        if (isShowingPrompt) return
        isShowingPrompt = true
    }

    private fun markResponded() {
        // Stored permanently and never reset, so no later trigger can show the prompt again.
        prefs.edit().putBoolean(KEY_RESPONDED, true).apply()
    }

    private fun openPlayStore(context: Context) {
        // Any failure to start the activity, such as no app handling the market scheme, is
        // swallowed; FLAG_ACTIVITY_NEW_TASK lets a non-activity context launch it.
        runCatching {
            val uri = Uri.parse("market://details?id=${context.packageName}")
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}

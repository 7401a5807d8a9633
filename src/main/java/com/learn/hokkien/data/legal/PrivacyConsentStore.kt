/*
 * Keeps a process-wide consent flag in SharedPreferences and mirrors it in a StateFlow; init loads
 * the saved value once, and accept writes true to both.
 */
package com.learn.hokkien.data.legal

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 首次启动隐私政策同意状态存储。
 *
 * 调用 [init] 之后 [hasAccepted] 才反映已保存的状态。
 */
object PrivacyConsentStore {
    private const val PREF_NAME = "privacy_consent"
    private const val KEY_ACCEPTED = "accepted"

    @Volatile
    private var prefs: SharedPreferences? = null

    private val _hasAccepted = MutableStateFlow(false)
    val hasAccepted: StateFlow<Boolean> = _hasAccepted.asStateFlow()

    fun init(context: Context) {
        // Double-checked with the volatile field so concurrent callers open the preferences only
        // once.
        if (prefs != null) return
        synchronized(this) {
            if (prefs == null) {
                prefs = context.applicationContext
                    .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                _hasAccepted.value = prefs?.getBoolean(KEY_ACCEPTED, false) == true
            }
        }
    }

    fun accept() {
        // Before init, prefs is null so nothing is saved, yet the flow still turns true for this
        // process.
        prefs?.edit()?.putBoolean(KEY_ACCEPTED, true)?.apply()
        _hasAccepted.value = true
    }
}

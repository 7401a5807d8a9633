/*
 * Keeps recent search terms as Compose state, newest first, and persists them as a JSON array
 * string in SharedPreferences; every change rewrites the whole list through save.
 */
package com.learn.hokkien.data

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.json.JSONArray

/** 搜索历史：去重后置顶，最多 20 条 */
object SearchHistoryManager {
    private const val PREFS_NAME = "search_history"
    private const val KEY_HISTORY = "history"
    private const val MAX_COUNT = 20

    private lateinit var prefs: SharedPreferences

    var history: List<String> by mutableStateOf(emptyList())
        private set

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        history = try {
            val json = prefs.getString(KEY_HISTORY, "[]") ?: "[]"
            val arr = JSONArray(json)
            (0 until arr.length()).map { arr.getString(it) }
        } catch (e: Throwable) { emptyList() }
    }

    fun add(text: String) {
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return
        // Moves an existing entry to the front instead of duplicating it: [a, b, c] plus " b "
        // becomes [b, a, c]; past 20 entries the oldest drop off.
        history = (listOf(trimmed) + history.filter { it != trimmed }).take(MAX_COUNT)
        save()
    }

    fun remove(text: String) {
        // Matches exactly, without trimming.
        history = history.filter { it != text }
        save()
    }

    fun clear() {
        history = emptyList()
        save()
    }

    private fun save() {
        val arr = JSONArray(); history.forEach { arr.put(it) }
        prefs.edit().putString(KEY_HISTORY, arr.toString()).apply()
    }
}

/*
 * Keeps the set of favorite phrase ids in Compose state backed by SharedPreferences. init loads
 * the stored set and must run before toggleFavorite, which writes through prefs.
 */
package com.learn.hokkien.data

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Persists favorite phrase ids in SharedPreferences. */
object FavoritesManager {
    private const val PREFS_NAME = "favorites"
    private const val KEY_FAVORITES = "favorite_phrase_ids"

    private lateinit var prefs: SharedPreferences
    var favoriteIds: Set<String> by mutableStateOf(emptySet())
        private set

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        favoriteIds = prefs.getStringSet(KEY_FAVORITES, emptySet()) ?: emptySet()
    }

    fun isFavorite(phraseId: String) = favoriteIds.contains(phraseId)

    fun toggleFavorite(phraseId: String) {
        // A new set is assigned rather than mutated, so Compose observers see the change and the
        // stored set is replaced whole; the new size is then passed to RatingManager.
        favoriteIds =
            if (favoriteIds.contains(phraseId)) favoriteIds - phraseId else favoriteIds + phraseId
        prefs.edit().putStringSet(KEY_FAVORITES, favoriteIds).apply()
        RatingManager.onFavoriteCountChanged(favoriteIds.size)
    }
}

/*
 * Reads one JSON asset once and parses it into four read-only lists: word categories, word
 * phrases, general categories and general phrases. init must run before the lists hold data. The
 * lookup functions below only filter those in-memory lists, so they return empty lists or null
 * until then.
 */
package com.learn.hokkien.data

import android.content.Context
import com.learn.hokkien.data.model.Category
import com.learn.hokkien.data.model.Phrase
import org.json.JSONArray
import org.json.JSONObject

/** Loads hokkien_data.json from assets/. */
object DataManager {

    var wordCategories: List<Category> = emptyList()
        private set
    var wordPhrases: List<Phrase> = emptyList()
        private set
    var categories: List<Category> = emptyList()
        private set
    var phrases: List<Phrase> = emptyList()
        private set

    /**
     * The flag is set before parsing starts, so later init calls never re-read the file, even when
     * the first attempt threw.
     */
    private var loaded = false

    fun init(context: Context) {
        if (loaded) return
        loaded = true
        try {
            val raw = context.assets.open("hokkien_data.json").bufferedReader().use { it.readText() }
            val root = JSONObject(raw)

            // Local parser shared by both category arrays. id and name are required, and getString
            // throws if either is missing; the other text fields fall back to an empty string
            // through optString, and requiresVIP defaults to false.
            fun parseCategories(arr: JSONArray): List<Category> = buildList {
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    add(
                        Category(
                            id = o.getString("id"),
                            name = o.getString("name"),
                            traditionalName = o.optString("traditionalName"),
                            enName = o.optString("enName"),
                            iconName = o.optString("iconName"),
                            requiresVIP = o.optBoolean("requiresVIP", false),
                        )
                    )
                }
            }

            fun parsePhrases(arr: JSONArray): List<Phrase> = buildList {
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    add(
                        Phrase(
                            id = o.getString("id"),
                            categoryId = o.getString("categoryId"),
                            chinese = o.getString("chinese"),
                            tChinese = o.optString("tChinese"),
                            english = if (o.has("english")) o.optString("english") else null,
                            hokkienText = o.optString("hokkienText"),
                            hokkien = o.optString("hokkien"),
                            audioFileName = o.optString("audioFileName"),
                        )
                    )
                }
            }

            // Arrays are parsed in this order, and each assignment happens only after its parse
            // succeeds, so an exception leaves that list and every later one empty.
            wordCategories = parseCategories(root.getJSONArray("wordCategories"))
            wordPhrases = parsePhrases(root.getJSONArray("wordPhrases"))
            categories = parseCategories(root.getJSONArray("categories"))
            phrases = parsePhrases(root.getJSONArray("phrases"))
        } catch (_: Throwable) {
            // Load errors are ignored; lists not yet parsed stay empty.
        }
    }

    fun wordPhrases(categoryId: String) = wordPhrases.filter { it.categoryId == categoryId }
    fun phrases(categoryId: String) = phrases.filter { it.categoryId == categoryId }
    fun wordCategory(id: String) = wordCategories.firstOrNull { it.id == id }
    fun category(id: String) = categories.firstOrNull { it.id == id }
    /**
     * Word categories are searched first, so an id present in both lists resolves to the word
     * category.
     */
    fun anyCategory(id: String): Category? = wordCategory(id) ?: category(id)
}

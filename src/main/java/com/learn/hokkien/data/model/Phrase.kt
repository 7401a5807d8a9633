/*
 * Phrase model; displayEnglish turns a missing English translation into an empty string.
 */
package com.learn.hokkien.data.model

data class Phrase(
    val id: String,
    val categoryId: String,
    val chinese: String,
    val tChinese: String,
    val english: String?,
    val hokkienText: String,
    val hokkien: String,
    val audioFileName: String
) {
    val displayEnglish: String get() = english ?: ""
}

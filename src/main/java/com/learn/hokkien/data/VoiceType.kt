/*
 * Voice options keyed by stored strings; from returns QUANZHOU for null or unknown keys.
 */
package com.learn.hokkien.data

enum class VoiceType(val key: String) {
    QUANZHOU("quanzhou"), // 泉州
    XIAMEN("xiamen");     // 厦门

    companion object {
        fun from(key: String?) = entries.find { it.key == key } ?: QUANZHOU
    }
}

/*
 * Category model whose homeImageRes picks a home-card drawable from the digits in its id, using
 * separate tables for word and dialogue categories.
 */
package com.learn.hokkien.data.model

import com.learn.hokkien.R

/**
 * 分类实体类
 */
data class Category(
    val id: String,
    val name: String,         // 简体中文
    val traditionalName: String,
    val enName: String,
    val iconName: String,     // 图标名称
    val requiresVIP: Boolean
) {
    /** 首页分类卡片的插画资源（id 中的数字决定图号） */
    fun homeImageRes(isWordCategory: Boolean): Int {
        // All digits in the id are joined, so "c12" gives 12 and "a1b2" also gives 12; no digits,
        // or a number too large for Int, falls back to 1.
        val num = id.filter { it.isDigit() }.toIntOrNull() ?: 1
        return if (isWordCategory) {
            // Number 6 and anything above 12 have no entry in wordImages, so they show c1;
            // dialogue numbers above 15 show d1.
            wordImages[num] ?: R.drawable.c1
        } else {
            dialogueImages[num] ?: R.drawable.d1
        }
    }

    private companion object {
        val wordImages = mapOf(
            1 to R.drawable.c1, 2 to R.drawable.c2, 3 to R.drawable.c3, 4 to R.drawable.c4,
            5 to R.drawable.c5, 7 to R.drawable.c7, 8 to R.drawable.c8, 9 to R.drawable.c9,
            10 to R.drawable.c10, 11 to R.drawable.c11, 12 to R.drawable.c12
        )
        val dialogueImages = mapOf(
            1 to R.drawable.d1, 2 to R.drawable.d2, 3 to R.drawable.d3, 4 to R.drawable.d4,
            5 to R.drawable.d5, 6 to R.drawable.d6, 7 to R.drawable.d7, 8 to R.drawable.d8,
            9 to R.drawable.d9, 10 to R.drawable.d10, 11 to R.drawable.d11, 12 to R.drawable.d12,
            13 to R.drawable.d13, 14 to R.drawable.d14, 15 to R.drawable.d15
        )
    }
}

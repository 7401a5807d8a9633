/*
 * Defines the destinations that AppNavigator.push accepts. Fixed screens are singletons, and
 * detail screens are data classes that carry a category id, so two entries with equal ids compare
 * equal.
 */
package com.learn.hokkien.ui.main

/** Sealed set of sub-screens reachable from any tab. */
sealed interface SubScreen {
    data object About             : SubScreen
    data object Favorites         : SubScreen
    data object Account           : SubScreen
    data object DeleteAccount     : SubScreen
    /** All categories grid. */
    data object CategoryGrid      : SubScreen
    /** All word categories grid. */
    data object WordCategoryGrid  : SubScreen
    /** Word list for a specific category. */
    data class  WordCategoryDetail(val categoryId: String) : SubScreen
    /** Detail for a specific category. */
    data class  CategoryDetail(val categoryId: String) : SubScreen
}

package com.learn.hokkien.ui.main

/**
 * Navigation callbacks handed to tab screens.
 */
class AppNavigator(
    val push: (SubScreen) -> Unit,
    val pop: () -> Unit,
    val openSubscription: () -> Unit,
)

/*
 * Publishes the sign-in state as StateFlows for the UI. The values are copied from TokenStore,
 * which calls onAuthenticated after a save and onLoggedOut after a clear; before TokenStore.init
 * they read as signed out. reauthRequired turns true when an expired token was cleared and stays
 * so until the UI consumes it or a new sign-in happens.
 */
package com.learn.hokkien.data.cloud

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** 登录态（供 UI 订阅）。 */
object AuthSession {
    private val _isLoggedIn = MutableStateFlow(TokenStore.isLoggedIn())
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()

    private val _email = MutableStateFlow(TokenStore.getEmail())
    val email: StateFlow<String?> = _email.asStateFlow()

    private val _nickname = MutableStateFlow(TokenStore.getNickname())
    val nickname: StateFlow<String?> = _nickname.asStateFlow()

    private val _reauthRequired = MutableStateFlow(false)
    /** token 过期被清除后为 true，需提示用户重新登录 */
    val reauthRequired: StateFlow<Boolean> = _reauthRequired.asStateFlow()

    /** 从 TokenStore 重新读取登录态 */
    fun refresh() {
        _isLoggedIn.value = TokenStore.isLoggedIn()
        _email.value = TokenStore.getEmail()
        _nickname.value = TokenStore.getNickname()
    }

    fun onAuthenticated() {
        refresh()
        _reauthRequired.value = false
    }

    fun onLoggedOut(requireReauth: Boolean) {
        refresh()
        if (requireReauth) _reauthRequired.value = true
    }

    /** UI 已处理重新登录提示 */
    fun consumeReauthRequired() {
        _reauthRequired.value = false
    }
}

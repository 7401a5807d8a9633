/*
 * Drives DeleteAccountScreen through one StateFlow of DeleteAccountUiState. sendEmailCode asks
 * the server for a deletion code to the signed-in email and then counts 60 seconds down;
 * confirmDelete sends the typed code, and on success clears the local session and raises
 * deleteSuccess. Server and network errors become toastMessage, which the screen shows and hands
 * back through consumeToast.
 */
package com.learn.hokkien.ui.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.learn.hokkien.data.cloud.CloudResult
import com.learn.hokkien.data.cloud.TokenStore
import com.learn.hokkien.data.cloud.api.AuthApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DeleteAccountViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(DeleteAccountUiState())
    val uiState: StateFlow<DeleteAccountUiState> = _uiState.asStateFlow()

    /** Keeps digits only, at most six. */
    fun onVerifyCodeChange(code: String) {
        _uiState.update { it.copy(verifyCode = code.filter(Char::isDigit).take(6)) }
    }

    fun sendEmailCode() {
        val s = _uiState.value
        if (s.isSendingCode || s.countdown > 0 || s.isDeleting) return
        _uiState.update { it.copy(isSendingCode = true) }
        viewModelScope.launch {
            when (val r = AuthApi.sendDeleteAccountCode()) {
                is CloudResult.Success -> {
                    _uiState.update { it.copy(isSendingCode = false, toastMessage = "验证码已发送，请查收邮箱") }
                    for (left in 60 downTo 1) {
                        _uiState.update { it.copy(countdown = left) }
                        delay(1000)
                    }
                    _uiState.update { it.copy(countdown = 0) }
                }
                is CloudResult.Error -> fail(r.message.ifBlank { "验证码发送失败，请稍后重试" })
                is CloudResult.Failure -> fail("网络异常，请稍后重试")
            }
        }
    }

    fun confirmDelete() {
        val s = _uiState.value
        if (s.isDeleting) return
        val code = s.verifyCode.trim()
        if (code.isEmpty()) {
            _uiState.update { it.copy(toastMessage = "请输入验证码") }
            return
        }
        _uiState.update { it.copy(isDeleting = true) }
        val email = TokenStore.getEmail().orEmpty()
        viewModelScope.launch {
            when (val r = AuthApi.deleteAccount(code)) {
                is CloudResult.Success -> {
                    // Clears the deleted account's session only (not one signed in since), which
                    // also tells AuthSession and drops the membership cache.
                    TokenStore.clearIfEmailMatches(email)
                    _uiState.update { it.copy(isDeleting = false, deleteSuccess = true, verifyCode = "", toastMessage = "账号已注销") }
                }
                is CloudResult.Error -> fail(r.message.ifBlank { "注销失败，请稍后重试" })
                is CloudResult.Failure -> fail("网络异常，请稍后重试")
            }
        }
    }

    fun consumeToast() = _uiState.update { it.copy(toastMessage = null) }

    fun consumeDeleteSuccess() = _uiState.update { it.copy(deleteSuccess = false) }

    private fun fail(message: String) =
        _uiState.update { it.copy(isSendingCode = false, isDeleting = false, toastMessage = message) }
}

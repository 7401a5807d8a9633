/*
 * Immutable account-deletion state; the defaults describe an idle form with no code entered.
 */
package com.learn.hokkien.ui.account

data class DeleteAccountUiState(
    val verifyCode: String = "",
    val countdown: Int = 0,
    val isSendingCode: Boolean = false,
    val isDeleting: Boolean = false,
    val toastMessage: String? = null,
    val deleteSuccess: Boolean = false,
)

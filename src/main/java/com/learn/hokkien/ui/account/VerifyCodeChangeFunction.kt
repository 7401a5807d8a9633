/*
 * Wraps DeleteAccountViewModel.onVerifyCodeChange as a (String) -> Unit function object.
 */
package com.learn.hokkien.ui.account

internal class VerifyCodeChangeFunction(private val viewModel: DeleteAccountViewModel) : (String) -> Unit {
    override fun invoke(code: String) {
        viewModel.onVerifyCodeChange(code)
    }

}

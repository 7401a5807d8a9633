/*
 * Wraps DeleteAccountViewModel.onVerifyCodeChange as a (String) -> Unit function object.
 */
package com.learn.hokkien.ui.account

internal class VerifyCodeChangeFunction(private val viewModel: DeleteAccountViewModel) : (String) -> Unit {
    override fun invoke(p1: String) {
        viewModel.onVerifyCodeChange(p1)
    }

}

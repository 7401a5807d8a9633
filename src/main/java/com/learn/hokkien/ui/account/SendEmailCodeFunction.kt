/*
 * Exposes DeleteAccountViewModel.sendEmailCode as a no-argument function object.
 */
package com.learn.hokkien.ui.account

internal class SendEmailCodeFunction(private val viewModel: DeleteAccountViewModel): () -> Unit {
    override fun invoke() {
        viewModel.sendEmailCode()
    }
}

/*
 * Stand-in for the payment SDK's PayTask, which can't be had here. It never takes a payment:
 * payV2 answers resultStatus "6001" (the user cancelled) every time, and nothing in it can be
 * switched to paid. Only a test may make it answer paid, with a Robolectric shadow of its own.
 */
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {

    /** Blocking in the real SDK; here it answers at once, always unpaid. */
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> = mapOf(
        "resultStatus" to "6001",
        "memo" to "支付未完成：此构建不含支付 SDK",
        "result" to ""
    )
}

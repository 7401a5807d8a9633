/*
 * Replaces PayTask.payV2 with a Robolectric shadow that returns a scripted map, then checks how
 * AlipayHelper.pay turns resultStatus and result into its Result. instrumentedPackages has
 * Robolectric load com.alipay.sdk through its instrumenting class loader, so the shadow applies to
 * PayTask.
 */
package com.learn.hokkien.data.cloud.pay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.learn.hokkien.data.cloud.pay.AlipayHelper.Result
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The payment SDK answering what [answer] holds: only this test uses it. */
@Implements(PayTask::class)
class ScriptedPayTask {
    @Implementation
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> = answer

    companion object {
        /**
         * A companion field, so pay sets it before the call and whichever shadow instance
         * Robolectric creates for the PayTask reads it.
         */
        var answer: Map<String, String> = emptyMap()
    }
}

/** How a membership purchase reads the payment SDK's answer. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScriptedPayTask::class], instrumentedPackages = ["com.alipay.sdk"])
class AlipayHelperTest {
    private fun pay(status: String, result: String = ""): Result {
        ScriptedPayTask.answer = mapOf("resultStatus" to status, "result" to result)
        // Built but never created or started; pay only needs an Activity instance.
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        return runBlocking { AlipayHelper.pay(activity, "out_trade_no=1") }
    }

    @Test
    fun aPaidAnswerCarriesTheTradeNumber() {
        // The trade number is found both nested under alipay_trade_app_pay_response and at the top
        // level of result.
        assertEquals(Result.Success("T1"), pay("9000", """{"alipay_trade_app_pay_response":{"trade_no":"T1"},"sign":"s"}"""))
        assertEquals(Result.Success("T2"), pay("9000", """{"trade_no":"T2"}"""))
    }

    @Test
    fun otherStatusesAreCanceledProcessingOrFailed() {
        assertEquals(Result.Canceled, pay("6001"))
        assertEquals(Result.Processing, pay("8000"))
        // Any status other than 9000, 6001 and 8000 comes back as Failed, carrying the status as
        // given.
        assertEquals(Result.Failed("4000"), pay("4000"))
    }
}

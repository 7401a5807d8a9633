/*
 * Wraps the blocking payment call so a coroutine can await it. pay runs PayTask on the IO
 * dispatcher and maps resultStatus to a Result. On success, parseTradeNo pulls the trade number
 * from the result string.
 */
package com.learn.hokkien.data.cloud.pay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 支付宝 App 支付封装。
 */
object AlipayHelper {

    /** 支付结果。 */
    sealed class Result {
        /** 支付成功 */
        data class Success(val tradeNo: String) : Result()
        /** 用户主动取消 */
        object Canceled : Result()
        /** 支付处理中 */
        object Processing : Result()
        /** 失败，携带支付宝返回的 resultStatus */
        data class Failed(val status: String) : Result()
    }

    /**
     * 拉起支付宝并支付，返回结果。
     * @param orderInfo 签名后的支付订单字符串
     */
    suspend fun pay(activity: Activity, orderInfo: String): Result =
        withContext(Dispatchers.IO) {
            val payTask = PayTask(activity)
            // PayTask 是阻塞调用，需放在 IO 线程执行
            val result: Map<String, String> = payTask.payV2(orderInfo, true)
            // A missing resultStatus becomes an empty string, which matches no case and yields
            // Failed with an empty status.
            val status = result["resultStatus"].orEmpty()
            when (status) {
                "9000" -> Result.Success(parseTradeNo(result["result"].orEmpty()))
                "6001" -> Result.Canceled
                "8000" -> Result.Processing
                else -> Result.Failed(status)
            }
        }

    /**
     * Prefers trade_no inside alipay_trade_app_pay_response, else a top-level trade_no; blank or
     * unparsable input returns an empty string, so Success may carry an empty tradeNo.
     */
    private fun parseTradeNo(resultStr: String): String {
        if (resultStr.isBlank()) return ""
        return try {
            val json = JSONObject(resultStr)
            // alipay_trade_app_pay_response -> trade_no，或顶层 trade_no
            json.optJSONObject("alipay_trade_app_pay_response")
                ?.optString("trade_no")
                ?.ifEmpty { json.optString("trade_no", "") }
                ?: json.optString("trade_no", "")
        } catch (e: Exception) {
            ""
        }
    }
}

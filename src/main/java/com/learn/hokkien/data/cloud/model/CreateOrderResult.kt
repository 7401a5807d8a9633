/*
 * An order created by the backend: its id, later sent to confirmPay, and the signed order string
 * handed to the payment SDK.
 */
package com.learn.hokkien.data.cloud.model

import org.json.JSONObject

/** 后端创单结果（subscribe-center createOrder）。 */
data class CreateOrderResult(
    val orderId: String,
    val orderInfo: String
) {
    companion object {
        fun from(json: JSONObject) = CreateOrderResult(
            orderId = json.optString("orderId", ""),
            orderInfo = json.optString("orderInfo", "")
        )
    }
}

/*
 * Wraps the product-center and subscribe-center cloud functions: each method sends an "action" map
 * through CloudApiClient.call and converts a Success's JSON data into a model with that model's
 * from factory. Error and Failure results are passed back unchanged. Only getPlans calls without
 * withToken. A purchase runs as createOrder for a plan, then confirmPay with that order's id,
 * which returns the resulting SubscriptionInfo.
 */
package com.learn.hokkien.data.cloud.api

import com.learn.hokkien.data.cloud.CloudApiClient
import com.learn.hokkien.data.cloud.CloudResult
import com.learn.hokkien.data.cloud.model.CreateOrderResult
import com.learn.hokkien.data.cloud.model.ProductPlan
import com.learn.hokkien.data.cloud.model.SubscriptionInfo

/** 云函数 subscribe-center / product-center 封装。 */
object SubscribeApi {

    suspend fun getPlans(): CloudResult<List<ProductPlan>> {
        return when (val res = CloudApiClient.call("/product-center", mapOf("action" to "getPlans"))) {
            is CloudResult.Success -> {
                // If "plans" is missing, the result is an empty list, not an error, and entries
                // that are not objects are skipped, so [{...}, 3, {...}] gives two plans.
                val arr = res.data.optJSONArray("plans")
                val out = mutableListOf<ProductPlan>()
                if (arr != null) {
                    for (i in 0 until arr.length()) {
                        arr.optJSONObject(i)?.let { out.add(ProductPlan.from(it)) }
                    }
                }
                CloudResult.Success(out)
            }
            is CloudResult.Error -> res
            is CloudResult.Failure -> res
        }
    }

    /**
     * payChannel is sent as "pay_channel" and defaults to "alipay".
     */
    suspend fun createOrder(planId: String, payChannel: String = "alipay"): CloudResult<CreateOrderResult> {
        return when (val res = CloudApiClient.call(
            "/subscribe-center",
            mapOf("action" to "createOrder", "plan_id" to planId, "pay_channel" to payChannel),
            withToken = true
        )) {
            is CloudResult.Success -> CloudResult.Success(CreateOrderResult.from(res.data))
            is CloudResult.Error -> res
            is CloudResult.Failure -> res
        }
    }

    suspend fun confirmPay(orderId: String, tradeNo: String? = null): CloudResult<SubscriptionInfo> {
        // The map is inferred as MutableMap<String, String> so that trade_no can be added, and it
        // is left out of the request entirely when tradeNo is null.
        val params = mutableMapOf("action" to "confirmPay", "order_id" to orderId)
        if (tradeNo != null) params["trade_no"] = tradeNo
        return when (val res = CloudApiClient.call("/subscribe-center", params, withToken = true)) {
            is CloudResult.Success -> CloudResult.Success(SubscriptionInfo.from(res.data))
            is CloudResult.Error -> res
            is CloudResult.Failure -> res
        }
    }

    suspend fun getSubscription(): CloudResult<SubscriptionInfo> {
        return when (val res = CloudApiClient.call(
            "/subscribe-center", mapOf("action" to "getSubscription"), withToken = true
        )) {
            is CloudResult.Success -> CloudResult.Success(SubscriptionInfo.from(res.data))
            is CloudResult.Error -> res
            is CloudResult.Failure -> res
        }
    }

    /**
     * Identical to getSubscription except for the action name, and parsed into the same
     * SubscriptionInfo.
     */
    suspend fun restorePurchase(): CloudResult<SubscriptionInfo> {
        return when (val res = CloudApiClient.call(
            "/subscribe-center", mapOf("action" to "restorePurchase"), withToken = true
        )) {
            is CloudResult.Success -> CloudResult.Success(SubscriptionInfo.from(res.data))
            is CloudResult.Error -> res
            is CloudResult.Failure -> res
        }
    }
}

/*
 * One plan of the backend's price table. price is a whole number of yuan, so "¥${price}" prints
 * "¥38" for 38; priceText, when the backend sends it, is shown instead. Missing fields read as
 * empty or 0.
 */
package com.learn.hokkien.data.cloud.model

import org.json.JSONObject

/** 后端套餐（product-center getPlans）。 */
data class ProductPlan(
    val planId: String,
    val price: Int,
    val priceText: String,
    val desc: String
) {
    companion object {
        fun from(json: JSONObject) = ProductPlan(
            planId = json.optString("planId", ""),
            price = json.optInt("price", 0),
            priceText = json.optString("priceText", ""),
            desc = json.optString("desc", "")
        )
    }
}

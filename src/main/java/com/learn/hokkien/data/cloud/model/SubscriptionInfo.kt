/*
 * The backend's subscription state for the signed-in account. planId and remainingDays are null
 * when missing or JSON null (no membership, or a lifetime plan for remainingDays).
 */
package com.learn.hokkien.data.cloud.model

import org.json.JSONObject

/** 后端订阅状态（subscribe-center）。 */
data class SubscriptionInfo(
    val isVip: Boolean,
    val isLifetime: Boolean,
    val planId: String?,
    val remainingDays: Int?
) {
    companion object {
        fun from(json: JSONObject) = SubscriptionInfo(
            isVip = json.optBoolean("isVip", false),
            isLifetime = json.optBoolean("isLifetime", false),
            planId = if (json.isNull("planId")) null else json.optString("planId").takeIf { it.isNotEmpty() },
            remainingDays = if (json.isNull("remainingDays")) null else json.optInt("remainingDays")
        )
    }
}

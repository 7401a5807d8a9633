/*
 * Maps each plan to its cloud identifier; both lifetime variants share "lifetime".
 */
package com.learn.hokkien.data

enum class SubscriptionPlan {
    MONTHLY, YEARLY, LIFETIME, LIFETIME_ACTIVITY;

    val cloudPlanId: String
        get() = when (this) {
            MONTHLY -> "monthly"; YEARLY -> "yearly"; LIFETIME, LIFETIME_ACTIVITY -> "lifetime"
        }
}

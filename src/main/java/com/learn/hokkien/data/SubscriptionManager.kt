/*
 * Holds the user's subscription state as Compose state so the UI recomposes when it changes, and
 * caches it in SharedPreferences so the last known state shows while offline. Call init once
 * before anything else: it loads the cache and hooks token clearing to a reset. Backend results
 * always overwrite local state through updateFromCloud, and logout or a missing token resets it
 * through clearCloudState. Both paths end in persist. Purchase and restore share the isLoading
 * flag, so only one of them runs at a time, and every coroutine runs on the main thread.
 */
package com.learn.hokkien.data

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.learn.hokkien.data.cloud.CloudResult
import com.learn.hokkien.data.cloud.CloudUserMessages
import com.learn.hokkien.data.cloud.TokenStore
import com.learn.hokkien.data.cloud.api.SubscribeApi
import com.learn.hokkien.data.cloud.model.ProductPlan
import com.learn.hokkien.data.cloud.model.SubscriptionInfo
import com.learn.hokkien.data.cloud.pay.AlipayHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 订阅管理器 —— 云端结算。
 *
 * - 订阅显示（[isPremium]/[hasLifetime]）以后端返回为准；SharedPreferences 仅做离线缓存，
 *   [refreshFromCloud] 拉取后覆盖。
 * - 价格以后端 [loadPlans] 拉取为主；未拉到时回退内置价格表。
 * - 购买流程：后端创单 → 支付宝 App 支付（[AlipayHelper]）→ 把 tradeNo 交后端
 *   [SubscribeApi.confirmPay] 验单与激活。
 */
object SubscriptionManager {

    private const val PREFS_NAME = "subscription"
    private const val KEY_PREMIUM = "isPremium"
    private const val KEY_LIFETIME = "hasLifetime"
    private const val KEY_PLAN_ID = "planId"
    private const val KEY_REMAINING_DAYS = "remainingDays"

    /**
     * Minimum gap between two non-forced refreshFromCloud requests, measured on the
     * elapsedRealtime clock.
     */
    private const val REFRESH_THROTTLE_MS = 30_000L

    /**
     * Null until init runs. Before that, every prefs?. call does nothing, so persist writes
     * nothing.
     */
    private var prefs: SharedPreferences? = null
    /**
     * SupervisorJob keeps one failed launch from cancelling the other jobs in this scope.
     * Main.immediate keeps every state write on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /** [refreshFromCloud] 最近一次实际发起请求的时刻，用于短时间内去重节流 */
    private var lastRefreshAttemptAt: Long = 0L
    /** 正在进行中的刷新请求 */
    private var refreshJob: Job? = null

    /** 初始化：读取本地缓存的订阅状态 */
    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        isPremium = prefs?.getBoolean(KEY_PREMIUM, false) ?: false
        hasLifetime = prefs?.getBoolean(KEY_LIFETIME, false) ?: false
        planId = prefs?.getString(KEY_PLAN_ID, null)
        // getInt needs a default value, so Int.MIN_VALUE marks "not stored" and maps back to null.
        // persist writes the same marker for a null value.
        remainingDays = prefs?.getInt(KEY_REMAINING_DAYS, Int.MIN_VALUE)
            ?.takeIf { it != Int.MIN_VALUE }

        // token 清除时同步清空订阅状态，
        // 避免上一用户的 VIP 显示泄漏给下一登录的用户
        TokenStore.onCleared = { scope.launch { clearCloudState() } }
    }

    /** 是否为会员 */
    var isPremium by mutableStateOf(false)
        /**
         * The state properties can only be changed from inside this object, by init,
         * updateFromCloud or clearCloudState.
         */
        private set

    /** 是否持有终身（含限时终身） */
    var hasLifetime by mutableStateOf(false)
        private set

    /** 是否正在发起订阅请求（用于防重复点击） */
    var isLoading by mutableStateOf(false)
        private set

    /** 当前订阅的价格档位（cloudPlanId）；未订阅为 null */
    var planId by mutableStateOf<String?>(null)
        private set

    /** 订阅剩余天数；非会员为 null */
    var remainingDays by mutableStateOf<Int?>(null)
        private set

    /** 后端套餐表（planId → ProductPlan），loadPlans() 拉取后填充，展示价用 */
    var cloudPlans by mutableStateOf<Map<String, ProductPlan>>(emptyMap())
        private set

    /** 当前是否为会员 */
    fun isPremiumUser(): Boolean = isPremium

    /** 是否拥有终身权益（终身永久 / 限时终身） */
    fun hasLifetimeAccess(): Boolean = hasLifetime

    /** 限时活动折扣百分比 */
    fun activityDiscountPercentage(): Int = 44

    /**
     * 套餐展示价：优先后端 priceText，其次 "¥" + price，
     * 后端未返回 / 未拉到时回退内置价格表。
     */
    fun displayPrice(plan: SubscriptionPlan): String {
        // Backend plans are looked up by the enum's cloudPlanId. For example, an entry with an
        // empty priceText and price 38 gives "¥38".
        val cloud = cloudPlans[plan.cloudPlanId]
        if (cloud != null) {
            val t = cloud.priceText
            val priceStr = if (t.isNotEmpty()) t else "¥${cloud.price}"
            if (priceStr.isNotEmpty()) return priceStr
        }
        // This built-in table is used only when cloudPlans has no entry for the plan, for example
        // before loadPlans succeeds or after it fails.
        return when (plan) {
            SubscriptionPlan.MONTHLY -> "¥6.00"
            SubscriptionPlan.YEARLY -> "¥38.00"
            SubscriptionPlan.LIFETIME -> "¥68.00"
            SubscriptionPlan.LIFETIME_ACTIVITY -> "¥38.00"
        }
    }

    /** 套餐描述（后端 desc）；无则 null */
    fun displayDescription(plan: SubscriptionPlan): String? =
        cloudPlans[plan.cloudPlanId]?.desc?.takeIf { it.isNotEmpty() }

    /** 拉取后端套餐表（用真实价格）。失败不弹错，UI 用内置价格兜底。 */
    fun loadPlans() {
        // A successful fetch replaces the whole map. If two plans share a planId, associateBy
        // keeps the last one.
        scope.launch {
            when (val r = SubscribeApi.getPlans()) {
                is CloudResult.Success ->
                    cloudPlans = r.data.associateBy { it.planId }
                else -> Unit // 忽略，displayPrice() 兜底
            }
        }
    }

    /**
     * 从后端刷新订阅状态（覆盖本地）。
     *
     * - 未登录：清空本地订阅缓存。
     * - 已登录且成功：以云端结果覆盖 [isPremium]/[hasLifetime] 并持久化。
     *
     * 短时间内重复触发会去重，[force] 为 true 时绕过去重。
     */
    fun refreshFromCloud(force: Boolean = false) {
        // With no token there is nothing to fetch, so any cached VIP state is cleared right away.
        val token = TokenStore.getToken()
        if (token.isNullOrEmpty()) {
            clearCloudState()
            return
        }
        // 已有一个刷新在进行中
        if (refreshJob?.isActive == true) return
        // 短时间去重；force 绕过去重
        val now = SystemClock.elapsedRealtime()
        val lastAttempt = lastRefreshAttemptAt
        // A lastAttempt of 0 means no request has been sent yet. For example, with a last attempt
        // at 100000 ms and now at 120000 ms, the 20000 ms gap is under 30000 ms, so the call
        // returns unless force is set.
        if (!force && lastAttempt != 0L && now - lastAttempt < REFRESH_THROTTLE_MS) return
        // The time is recorded before the request starts, so a failed request still counts toward
        // the throttle window.
        lastRefreshAttemptAt = now
        // The job is kept so that calls made while it is active return early, even when force is
        // true.
        refreshJob = scope.launch {
            when (val r = SubscribeApi.getSubscription()) {
                is CloudResult.Success -> {
                    // 请求途中若登录态已变化，丢弃过期结果，避免写回旧用户的 VIP 缓存
                    if (TokenStore.getToken() == token) updateFromCloud(r.data)
                }
                else -> Unit // 失败保持本地缓存，不阻断
            }
        }
    }

    /**
     * 发起某档订阅购买：创单 → 支付宝支付 → 交后端验单激活，全流程。
     *
     * - 未登录：拒绝并提示。
     * - 成功：返回 (true, hint)，本地状态以云端返回为准。
     * - 取消 / 失败 / 处理中：返回 (false, reason)。
     *
     * @param activity 发起支付所需的 Activity（支付宝 SDK 支付需要）
     */
    fun purchase(activity: Activity, plan: SubscriptionPlan, onResult: (Boolean, String) -> Unit) {
        // The isLoading check is shared with restorePurchases, so a second tap during either flow
        // is ignored without calling onResult.
        if (isLoading) return
        if (!TokenStore.isLoggedIn()) {
            onResult(false, "请先登录")
            return
        }
        // isLoading is set before the coroutine starts, so the guard holds right away. It is
        // cleared just before onResult is called.
        isLoading = true
        scope.launch {
            val (ok, hint) = runPurchase(activity, plan)
            isLoading = false
            onResult(ok, hint)
        }
    }

    /** 登录后恢复购买：从云端同步一次状态。无订阅时 VIP 仍为 false，并说明原因。 */
    fun restorePurchases(onResult: (Boolean, String) -> Unit) {
        if (isLoading) return
        if (!TokenStore.isLoggedIn()) {
            onResult(false, "请先登录")
            return
        }
        isLoading = true
        scope.launch {
            // Success, Error and Failure are each handled, and each branch clears isLoading before
            // it calls onResult.
            when (val r = SubscribeApi.restorePurchase()) {
                is CloudResult.Success -> {
                    updateFromCloud(r.data)
                    isLoading = false
                    if (r.data.isVip) {
                        onResult(true, CloudUserMessages.successHint(CloudUserMessages.SuccessAction.RESTORE))
                    } else {
                        onResult(false, "未找到可恢复的订阅")
                    }
                }
                is CloudResult.Error -> {
                    isLoading = false
                    // Error code -401 is shown as a login prompt. Any other error code gets a
                    // generic retry message.
                    onResult(false, if (r.code == -401) "请先登录" else "恢复失败，请稍后重试")
                }
                is CloudResult.Failure -> {
                    isLoading = false
                    onResult(false, "网络异常，请稍后重试")
                }
            }
        }
    }

    /** 创单 → 支付宝支付 → 验单激活的完整链路，返回 (是否成功, 提示文案) */
    private suspend fun runPurchase(
        activity: Activity,
        plan: SubscriptionPlan
    ): Pair<Boolean, String> {
        // 1) 创单：后端签出支付参数
        val order = when (val c = SubscribeApi.createOrder(plan.cloudPlanId)) {
            is CloudResult.Success -> c.data
            is CloudResult.Error -> {
                // If order creation fails, the flow stops here and neither Alipay nor the backend
                // is called.
                val msg = if (c.code == -401) "请先登录" else "创建订单失败，请稍后重试"
                return false to msg
            }
            is CloudResult.Failure -> return false to "网络异常，请稍后重试"
        }

        // 2) 支付宝支付
        val payResult = AlipayHelper.pay(activity, order.orderInfo)
        // Only a Success result goes on to the backend check. Processing, Canceled and Failed each
        // return their own message straight away.
        val tradeNo = when (payResult) {
            is AlipayHelper.Result.Success -> payResult.tradeNo
            is AlipayHelper.Result.Processing -> return false to "支付处理中，请稍后在账户中查看"
            is AlipayHelper.Result.Canceled -> return false to "已取消支付"
            is AlipayHelper.Result.Failed -> return false to "支付失败，请稍后重试"
        }

        // 3) 交后端验单激活
        return when (val confirm = SubscribeApi.confirmPay(order.orderId, tradeNo.ifEmpty { null })) {
            is CloudResult.Success -> {
                // Local state changes only after the backend confirms the payment, not when Alipay
                // reports success.
                updateFromCloud(confirm.data)
                true to CloudUserMessages.successHint(CloudUserMessages.SuccessAction.SUBSCRIBE)
            }
            is CloudResult.Error -> {
                val msg = if (confirm.code == -401) "请先登录" else "激活订阅失败，请稍后重试"
                false to msg
            }
            is CloudResult.Failure -> false to "激活订阅失败，请稍后重试"
        }
    }

    /** 用云端订阅信息覆盖本地状态并持久化 */
    private fun updateFromCloud(info: SubscriptionInfo) {
        // The VIP and lifetime flags are copied even when they are false, so an expired
        // subscription clears the cached membership.
        isPremium = info.isVip
        hasLifetime = info.isLifetime
        // 仅会员态缓存档位 / 剩余天数
        planId = if (info.isVip) info.planId else null
        // Plan and remaining days are kept only for VIPs, so a non-VIP result always stores null
        // for both.
        remainingDays = if (info.isVip) info.remainingDays else null
        persist()
    }

    /** 清空本地订阅缓存 */
    fun clearCloudState() {
        // Called when no token is found on refresh, and by the TokenStore clear hook that init
        // registers.
        isPremium = false
        hasLifetime = false
        planId = null
        remainingDays = null
        persist()
    }

    private fun persist() {
        // All four fields are written in one edit. apply() saves asynchronously, and a null planId
        // is stored through putString as null.
        prefs?.edit()
            ?.putBoolean(KEY_PREMIUM, isPremium)
            ?.putBoolean(KEY_LIFETIME, hasLifetime)
            ?.putString(KEY_PLAN_ID, planId)
            ?.putInt(KEY_REMAINING_DAYS, remainingDays ?: Int.MIN_VALUE)
            ?.apply()
    }
}

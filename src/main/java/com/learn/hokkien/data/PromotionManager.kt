/*
 * Runs a one-time, one-hour limited offer tied to the subscription page and exposes its state to
 * Compose. init loads SharedPreferences and resumes a running countdown from the stored start
 * time. recordSubscriptionPageVisit counts visits, and triggerPromotion starts the offer only on
 * the first visit, for a non-premium user who has never had it. A main-thread Handler ticks
 * remainingSeconds down each second until endPromotion clears the state. init must run first,
 * since prefs is lateinit.
 */
package com.learn.hokkien.data

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** 伴随订阅页出现的一次性限时促销 */
object PromotionManager {
    private const val PREFS_NAME = "promotion"
    private const val KEY_VISIT_COUNT = "subscriptionPageVisitCount"
    private const val KEY_TRIGGERED = "hasTriggeredPromotion"
    private const val KEY_START_TIME = "promotionStartTime"
    /**
     * 3599 seconds, so a fresh offer shows 59:59 rather than 60:00.
     */
    private const val DURATION_SECONDS = 60 * 60 - 1 // 1 小时 - 1 秒

    private lateinit var prefs: SharedPreferences
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The single pending countdown Runnable, kept so it can be cancelled before a new chain starts
     * or when the offer ends.
     */
    private var ticker: Runnable? = null

    var isPromotionActive: Boolean by mutableStateOf(false)
        private set
    var remainingSeconds: Int by mutableIntStateOf(0)
        private set
    var showPromotionAlert: Boolean by mutableStateOf(false)

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        checkPromotionStatus()
    }

    /** 在访问订阅视图时调用 */
    fun recordSubscriptionPageVisit() {
        prefs.edit()
            .putInt(KEY_VISIT_COUNT, prefs.getInt(KEY_VISIT_COUNT, 0) + 1)
            .apply()
    }

    fun shouldTriggerPromotion(): Boolean {
        // 已购用户不触发促销
        if (SubscriptionManager.isPremiumUser()) return false
        // 已触发过则不再触发
        if (prefs.getBoolean(KEY_TRIGGERED, false)) return false
        // 访问计数为 1 时触发
        return prefs.getInt(KEY_VISIT_COUNT, 0) == 1
    }

    fun triggerPromotion() {
        if (!shouldTriggerPromotion()) return
        // The triggered flag is never cleared, even by endPromotion, so the offer happens at most
        // once per install.
        prefs.edit()
            .putBoolean(KEY_TRIGGERED, true)
            .putLong(KEY_START_TIME, System.currentTimeMillis())
            .apply()

        isPromotionActive = true
        remainingSeconds = DURATION_SECONDS

        // 延迟展示弹窗
        handler.postDelayed({ showPromotionAlert = true }, 500)
        startCountdown()
    }

    /** 格式化剩余时间 mm:ss */
    fun remainingTimeString(): String {
        val m = remainingSeconds / 60
        val s = remainingSeconds % 60
        return "%02d:%02d".format(m, s)
    }

    fun endPromotion() {
        isPromotionActive = false
        remainingSeconds = 0
        ticker?.let { handler.removeCallbacks(it) }
        ticker = null
    }

    private fun checkPromotionStatus() {
        if (!prefs.getBoolean(KEY_TRIGGERED, false)) return
        val startTime = prefs.getLong(KEY_START_TIME, 0L)
        if (startTime == 0L) return
        // Whole seconds by integer division: a start 100.5 s ago gives 100, leaving 3499.
        val elapsed = (System.currentTimeMillis() - startTime) / 1000
        if (elapsed < DURATION_SECONDS) {
            isPromotionActive = true
            remainingSeconds = (DURATION_SECONDS - elapsed).toInt()
            startCountdown()
        } else {
            endPromotion()
        }
    }

    private fun startCountdown() {
        // Cancels any earlier chain so that two runnables never decrement the same counter twice a
        // second.
        ticker?.let { handler.removeCallbacks(it) }
        val runnable = object : Runnable {
            override fun run() {
                if (remainingSeconds > 0) {
                    remainingSeconds -= 1
                    handler.postDelayed(this, 1000)
                } else {
                    endPromotion()
                }
            }
        }
        ticker = runnable
        handler.postDelayed(runnable, 1000)
    }
}

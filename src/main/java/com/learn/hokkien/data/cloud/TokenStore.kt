/*
 * Stores the cloud-function auth token, the email and a JSON user-info snapshot in a private
 * SharedPreferences file, and reports logins and logouts to AuthSession. init must be called
 * first, because until then prefs is null: every getter returns null, isLoggedIn is false, and
 * save and clear write nothing but still notify AuthSession.
 */
package com.learn.hokkien.data.cloud

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

/**
 * 云函数 token 持久化存储（SharedPreferences）。
 *
 * 使用前需先调用一次 `TokenStore.init(context)`。
 */
object TokenStore {
    private const val PREF_NAME = "cloud_auth"
    private const val KEY_TOKEN = "token"
    private const val KEY_EMAIL = "email"
    private const val KEY_USER_INFO = "user_info"

    /**
     * Volatile together with the double-checked lock in init means concurrent callers create the
     * preferences once and every thread sees the assigned instance.
     */
    @Volatile private var prefs: SharedPreferences? = null

    /** 可选钩子：token 被清除时触发 */
    var onCleared: (() -> Unit)? = null

    fun init(context: Context) {
        if (prefs == null) {
            synchronized(this) {
                if (prefs == null) {
                    // The application context is used, so the singleton never holds the caller's
                    // Activity or Service context.
                    prefs = context.applicationContext
                        .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                }
            }
        }
    }

    fun getToken(): String? = prefs?.getString(KEY_TOKEN, null)

    fun getEmail(): String? = prefs?.getString(KEY_EMAIL, null)

    /** 展示名：优先 user_info.nickname，否则 null */
    fun getNickname(): String? {
        val info = getUserInfo()
        // optString returns an empty string for a missing key, so a missing nickname and an empty
        // one both yield null.
        return info?.optString("nickname")?.takeIf { it.isNotEmpty() }
    }

    /** 登录返回的用户信息快照（缺失或解析失败返回 null） */
    fun getUserInfo(): JSONObject? {
        val raw = prefs?.getString(KEY_USER_INFO, null) ?: return null
        // A malformed stored string is caught here and becomes null instead of throwing.
        return runCatching { JSONObject(raw) }.getOrNull()
    }

    fun isLoggedIn(): Boolean = !getToken().isNullOrEmpty()

    fun save(token: String, email: String? = null, userInfo: JSONObject? = null) {
        val p = prefs
        // The write takes the lock of clearExpired, so a late rejection cannot wipe it between
        // that check and its clear.
        synchronized(this) {
            p?.edit()?.apply {
                putString(KEY_TOKEN, token)
                // Email and user info are written only when given, so a save with just a token
                // keeps the values stored earlier.
                if (email != null) putString(KEY_EMAIL, email)
                if (userInfo != null) putString(KEY_USER_INFO, userInfo.toString())
            }?.apply()
        }
        // 通知 token 已落盘（与 [clear] 对称）
        AuthSession.onAuthenticated()
    }

    fun clearIfEmailMatches(email: String) {
        if (getEmail()?.trim()?.lowercase() == email.trim().lowercase()) {
            clear()
        }
    }

    fun clear() = clearInternal(requireReauth = false)

    /**
     * 删除凭据并要求重新登录。
     * 仅当本地 token 仍为被拒绝的 token 时才执行，避免旧请求覆盖新会话。
     */
    internal fun clearExpired(rejectedToken: String?) {
        if (rejectedToken.isNullOrEmpty()) return
        // The check and the clear sit in one lock, so a token saved by a newer login no longer
        // equals the rejected one and survives a late rejection.
        synchronized(this) {
            if (getToken() != rejectedToken) return
            clearInternal(requireReauth = true)
        }
    }

    /**
     * Order: wipe storage, then tell AuthSession whether re-login is required (false from clear,
     * true from clearExpired), then run the onCleared hook.
     */
    private fun clearInternal(requireReauth: Boolean) {
        // clear() removes every key in the file, including email and user info, not only the
        // token.
        prefs?.edit()?.clear()?.apply()
        AuthSession.onLoggedOut(requireReauth)
        onCleared?.invoke()
    }
}

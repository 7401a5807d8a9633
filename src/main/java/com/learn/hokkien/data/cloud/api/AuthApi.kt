/*
 * Wraps the auth-center cloud function in SubscribeApi's style: email-code sign-in, and the
 * deletion of the signed-in account with a code mailed to it. Error and Failure results are
 * passed back unchanged. Saving the returned token is left to the caller (TokenStore.save).
 */
package com.learn.hokkien.data.cloud.api

import com.learn.hokkien.data.cloud.CloudApiClient
import com.learn.hokkien.data.cloud.CloudResult
import org.json.JSONObject

/** 云函数 auth-center 封装：邮箱验证码登录 / 注销账号。 */
object AuthApi {

    /** userInfo 为后端用户信息（含 nickname），原样交给 TokenStore.save */
    data class LoginResult(val token: String, val userInfo: JSONObject?)

    suspend fun sendEmailCode(email: String): CloudResult<Unit> =
        unit(CloudApiClient.call("/auth-center", mapOf("action" to "sendEmailCode", "email" to email)))

    suspend fun loginWithEmail(email: String, code: String): CloudResult<LoginResult> {
        return when (val res = CloudApiClient.call(
            "/auth-center",
            mapOf("action" to "loginWithEmail", "email" to email, "code" to code)
        )) {
            is CloudResult.Success -> CloudResult.Success(
                LoginResult(res.data.optString("token", ""), res.data.optJSONObject("userInfo"))
            )
            is CloudResult.Error -> res
            is CloudResult.Failure -> res
        }
    }

    /** 向当前登录邮箱发送注销验证码 */
    suspend fun sendDeleteAccountCode(): CloudResult<Unit> =
        unit(CloudApiClient.call("/auth-center", mapOf("action" to "sendDeleteCode"), withToken = true))

    suspend fun deleteAccount(code: String): CloudResult<Unit> =
        unit(CloudApiClient.call(
            "/auth-center", mapOf("action" to "deleteAccount", "code" to code), withToken = true
        ))

    private fun unit(res: CloudResult<JSONObject>): CloudResult<Unit> = when (res) {
        is CloudResult.Success -> CloudResult.Success(Unit)
        is CloudResult.Error -> res
        is CloudResult.Failure -> res
    }
}

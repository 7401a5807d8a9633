/*
 * Posts one cloud-function call as JSON to the base URL (string resource cloud_base_url, read by
 * init) plus the function's path, on the IO dispatcher. The server answers with the envelope
 * {"code":0,"message":"ok","data":{...}}: code 0 gives Success(data), any other code
 * Error(code, message), and a request or body that fails gives Failure. With withToken the stored
 * token goes out as "Authorization: Bearer <token>"; when the server answers -401 to a token that
 * was sent, TokenStore.clearExpired drops that token and asks for a new sign-in.
 */
package com.learn.hokkien.data.cloud

import android.content.Context
import com.learn.hokkien.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** 云函数 HTTP 调用入口。 */
object CloudApiClient {
    private const val CONNECT_TIMEOUT_MS = 10_000
    private const val READ_TIMEOUT_MS = 30_000

    /** Empty until init, so every call before it ends as Failure. */
    @Volatile private var baseUrl: String = ""

    fun init(context: Context) {
        baseUrl = context.applicationContext.getString(R.string.cloud_base_url).trimEnd('/')
    }

    suspend fun call(
        path: String,
        params: Map<String, Any?>,
        withToken: Boolean = false
    ): CloudResult<JSONObject> = withContext(Dispatchers.IO) {
        val token = if (withToken) TokenStore.getToken()?.takeIf { it.isNotEmpty() } else null
        // Nothing in here suspends, so catching everything cannot swallow a cancellation.
        val envelope = runCatching { JSONObject(post(baseUrl + path, JSONObject(params).toString(), token)) }
            .getOrNull()
        if (envelope == null || !envelope.has("code")) return@withContext CloudResult.Failure
        val code = envelope.optInt("code", -1)
        if (code == 0) {
            CloudResult.Success(envelope.optJSONObject("data") ?: JSONObject())
        } else {
            if (code == -401 && token != null) TokenStore.clearExpired(token)
            CloudResult.Error(code, envelope.optString("message", ""))
        }
    }

    private fun post(url: String, body: String, token: String?): String {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.connectTimeout = CONNECT_TIMEOUT_MS
            conn.readTimeout = READ_TIMEOUT_MS
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            if (token != null) conn.setRequestProperty("Authorization", "Bearer $token")
            conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val stream = if (conn.responseCode < 400) conn.inputStream else conn.errorStream
            return stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
        } finally {
            conn.disconnect()
        }
    }
}

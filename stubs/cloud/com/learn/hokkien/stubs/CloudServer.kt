/*
 * Stand-in for the app's cloud functions, which can't be had here: an in-memory HTTP server on
 * the JDK's com.sun.net.httpserver at 127.0.0.1, port of cloud_base_url (18080). /product-center,
 * /subscribe-center, /translate-center and /auth-center take a JSON body with an "action" and
 * answer {"code":0,"message":"ok","data":{...}}; calls that need a sign-in answer -401 without a
 * valid "Authorization: Bearer <token>". Its console is the mailbox for sign-in and deletion
 * codes. A payment is confirmed only for a known order of the account with a trade number. Speech
 * recognition is a plain stand-in reporting how long the WAV lasts. Tests and the launcher call
 * CloudServer.start(); main() runs it on its own.
 */
package com.learn.hokkien.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.lang.management.ManagementFactory
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.SecureRandom
import java.util.Base64
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.management.JMX
import javax.management.ObjectName
import javax.management.StandardMBean
import kotlin.math.abs

/**
 * Each request body is parsed by JsonReader, the bearer token is mapped to an account email
 * through the in-memory token map, and the path's handler returns a Reply that serve writes with
 * json() as HTTP 200 whatever its code, any exception becoming -400. Instance keeps all state in
 * concurrent maps, created afresh only when start() finds no MBean registered under the name.
 * Sign-in and deletion codes are single-use, last ten minutes, and only the latest per email
 * counts; a paid order extends membership from the later of now and its current end, and a
 * lifetime membership is never replaced.
 */
object CloudServer {
    /**
     * A running server, reached through the JVM's MBean server: Robolectric loads this class
     * again for each sandbox, so the one that bound the port is found by name, not by reference.
     */
    interface Control {
        fun lastCodeFor(email: String): String?
        fun dropTokens()
        fun shutdown()
    }

    private val name = ObjectName("com.learn.hokkien.stubs:type=CloudServer")
    private val beans get() = ManagementFactory.getPlatformMBeanServer()

    private fun running(): Control? =
        beans.takeIf { it.isRegistered(name) }?.let { JMX.newMBeanProxy(it, name, Control::class.java) }

    /** Starts the server unless one already runs in this JVM. */
    fun start(port: Int = 18080) {
        synchronized(beans) {
            if (beans.isRegistered(name)) return
            beans.registerMBean(StandardMBean(Instance(port), Control::class.java), name)
        }
    }

    /** Stops the server; its accounts, codes, orders and memberships are gone with it. */
    fun stop() {
        synchronized(beans) { running()?.shutdown() }
    }

    /** The last sign-in or deletion code mailed to [email], as printed on the console. */
    fun lastCodeFor(email: String): String? = running()?.lastCodeFor(email.trim().lowercase())

    /** Forgets every issued token, as a server does when tokens expire. */
    fun dropTokens() {
        running()?.dropTokens()
    }

    private class Reply(val code: Int, val message: String, val data: Any? = null)
    private fun ok(data: Any? = null) = Reply(0, "ok", data)
    private val signInFirst = Reply(-401, "请先登录")
    private val unknownAction = Reply(-1, "未知操作")
    private class Code(val value: String, val at: Long)
    private class Order(val email: String, val plan: Plan, var paid: Boolean = false)
    private class Plan(val id: String, val price: Int, val days: Int?, val desc: String)
    /** [until] is Long.MAX_VALUE for a lifetime plan. */
    private class Member(val planId: String, val until: Long)

    private class Instance(port: Int) : Control {
        private val plans = listOf(
            Plan("monthly", 6, 30, "按月开通，随时可停"),
            Plan("yearly", 38, 365, "一年畅学，折合每月约 3 元"),
            Plan("lifetime", 68, null, "一次购买，永久解锁全部内容")
        )
        private val random = SecureRandom()
        private val signInCodes = ConcurrentHashMap<String, Code>()
        private val deleteCodes = ConcurrentHashMap<String, Code>()
        private val lastCodes = ConcurrentHashMap<String, String>()
        private val tokens = ConcurrentHashMap<String, String>() // token -> email
        private val orders = ConcurrentHashMap<String, Order>()
        private val members = ConcurrentHashMap<String, Member>()
        private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

        override fun lastCodeFor(email: String): String? = lastCodes[email]
        override fun dropTokens() = tokens.clear()
        override fun shutdown() = server.stop(0).also { beans.unregisterMBean(name) }

        @Suppress("UNCHECKED_CAST")
        private fun serve(ex: HttpExchange, handler: (String?, Map<String, Any?>) -> Reply) {
            val reply = try {
                val params = JsonReader(ex.requestBody.readBytes().toString(Charsets.UTF_8)).read() as Map<String, Any?>
                val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
                handler(token?.let { tokens[it] }, params)
            } catch (e: Exception) {
                Reply(-400, "请求无效")
            }
            val body = json(mapOf("code" to reply.code, "message" to reply.message, "data" to reply.data))
                .toByteArray(Charsets.UTF_8)
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }

        private fun product(email: String?, p: Map<String, Any?>): Reply = when (p["action"]) {
            "getPlans" -> ok(mapOf("plans" to plans.map {
                mapOf("planId" to it.id, "price" to it.price, "desc" to it.desc)
            }))
            else -> unknownAction
        }

        private fun subscribe(email: String?, p: Map<String, Any?>): Reply {
            if (email == null) return signInFirst
            return when (p["action"]) {
                "createOrder" -> {
                    val plan = plans.find { it.id == p["plan_id"] } ?: return Reply(-1, "套餐不存在")
                    val id = "ORD" + UUID.randomUUID().toString().replace("-", "").take(20)
                    orders[id] = Order(email, plan)
                    ok(mapOf("orderId" to id, "orderInfo" to "out_trade_no=$id&subject=${plan.id}&total_amount=${plan.price}"))
                }
                "confirmPay" -> {
                    val order = orders[p["order_id"]]
                    if (order == null || order.email != email || (p["trade_no"] as? String).isNullOrBlank()) {
                        return Reply(-1, "未支付")
                    }
                    synchronized(order) { if (!order.paid) { order.paid = true; activate(email, order.plan) } }
                    ok(info(email))
                }
                "getSubscription", "restorePurchase" -> ok(info(email))
                else -> unknownAction
            }
        }

        private fun activate(email: String, plan: Plan) {
            members.compute(email) { _, old ->
                val now = System.currentTimeMillis()
                when {
                    old?.until == Long.MAX_VALUE -> old
                    plan.days == null -> Member(plan.id, Long.MAX_VALUE)
                    else -> Member(plan.id, maxOf(now, old?.until ?: 0L) + plan.days * DAY)
                }
            }
        }

        private fun info(email: String): Map<String, Any?> {
            val now = System.currentTimeMillis()
            val m = members[email]?.takeIf { it.until > now }
            val lifetime = m?.until == Long.MAX_VALUE
            return mapOf(
                "isVip" to (m != null),
                "isLifetime" to lifetime,
                "planId" to m?.planId,
                "remainingDays" to if (m == null || lifetime) null else ((m.until - now + DAY - 1) / DAY)
            )
        }

        private fun translate(email: String?, p: Map<String, Any?>): Reply {
            if (email == null) return signInFirst
            if (p["action"] != "translateAudioBase64") return unknownAction
            if (info(email)["isVip"] != true) return Reply(-403, "语音翻译为会员功能，请先开通会员")
            val wav = runCatching { Base64.getDecoder().decode(p["audioBase64"] as String) }.getOrNull()
                ?: return Reply(-1, "音频数据无效，请重新录音")
            val (seconds, peak) = readWav(wav) ?: return Reply(-1, "无法读取录音格式，请重新录音")
            if (peak < SILENCE) return ok(mapOf("text" to "", "hint" to "录音里只有静音，请靠近麦克风清晰地说话"))
            return ok(mapOf("text" to String.format(Locale.ROOT, "识别到 %.1f 秒语音", seconds)))
        }

        /** Seconds and peak level of a 16-bit PCM WAV, or null when the bytes are no such file. */
        private fun readWav(b: ByteArray): Pair<Double, Int>? {
            fun tag(at: Int) = String(b, at, 4, Charsets.US_ASCII)
            if (b.size < 12 || tag(0) != "RIFF" || tag(8) != "WAVE") return null
            val buf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN)
            var (pos, channels, rate, bits) = listOf(12, 0, 0, 0)
            while (pos + 8 <= b.size) {
                val id = tag(pos)
                val size = buf.getInt(pos + 4)
                val start = pos + 8
                if (id == "fmt " && start + 16 <= b.size) {
                    channels = buf.getShort(start + 2).toInt()
                    rate = buf.getInt(start + 4)
                    bits = buf.getShort(start + 14).toInt()
                } else if (id == "data") {
                    if (bits != 16 || channels <= 0 || rate <= 0) return null
                    val end = if (size <= 0 || start + size > b.size) b.size else start + size
                    var peak = 0
                    for (i in start until end - 1 step 2) peak = maxOf(peak, abs(buf.getShort(i).toInt()))
                    return (end - start).toDouble() / (rate * channels * 2) to peak
                }
                if (size < 0) return null
                pos = start + size + (size and 1)
            }
            return null
        }

        private fun auth(email: String?, p: Map<String, Any?>): Reply = when (p["action"]) {
            "sendEmailCode" -> {
                val to = (p["email"] as? String)?.trim()?.lowercase().orEmpty()
                if (!EMAIL.matches(to)) Reply(-1, "邮箱格式不正确") else {
                    signInCodes[to] = mail(to, "email")
                    ok()
                }
            }
            "loginWithEmail" -> {
                val to = (p["email"] as? String)?.trim()?.lowercase().orEmpty()
                if (!take(signInCodes, to, p["code"])) Reply(-1, "验证码错误或已失效，请重新获取") else {
                    val token = UUID.randomUUID().toString().replace("-", "")
                    tokens[token] = to
                    ok(mapOf("token" to token, "userInfo" to mapOf("nickname" to to.substringBefore('@'), "email" to to)))
                }
            }
            "sendDeleteCode" -> if (email == null) signInFirst else {
                deleteCodes[email] = mail(email, "deletion")
                ok()
            }
            "deleteAccount" -> when {
                email == null -> signInFirst
                !take(deleteCodes, email, p["code"]) -> Reply(-1, "验证码错误或已失效，请重新获取")
                else -> {
                    members.remove(email)
                    orders.values.removeIf { it.email == email }
                    tokens.values.removeIf { it == email }
                    ok()
                }
            }
            else -> unknownAction
        }

        /** Prints a fresh six-digit code as the mail sent to [email]. */
        private fun mail(email: String, kind: String): Code {
            val code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000))
            lastCodes[email] = code
            println("[cloud-stub] $kind code for $email: $code")
            return Code(code, System.currentTimeMillis())
        }

        /** Uses up [email]'s code when [code] is the last one sent and still fresh. */
        private fun take(codes: MutableMap<String, Code>, email: String, code: Any?): Boolean {
            val sent = codes[email] ?: return false
            if (System.currentTimeMillis() - sent.at > CODE_TTL) {
                codes.remove(email, sent)
                return false
            }
            return sent.value == code && codes.remove(email, sent)
        }

        // Last, so that every field is set before the first request can arrive.
        init {
            mapOf<String, (String?, Map<String, Any?>) -> Reply>(
                "/product-center" to ::product, "/subscribe-center" to ::subscribe,
                "/translate-center" to ::translate, "/auth-center" to ::auth
            ).forEach { (path, handler) -> server.createContext(path) { serve(it, handler) } }
            server.start()
            println("[cloud-stub] listening on http://127.0.0.1:$port")
        }
    }

    private const val DAY = 24L * 60 * 60 * 1000
    private const val CODE_TTL = 10L * 60 * 1000
    /** Peak below about 1% of full scale counts as silence. */
    private const val SILENCE = 328
    private val ESCAPES = mapOf('n' to '\n', 't' to '\t', 'r' to '\r', 'b' to '\b', 'f' to '\u000c')
    private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

    /** Just enough JSON for the requests: objects, arrays, strings, numbers, booleans, null. */
    private class JsonReader(private val s: String) {
        private var i = 0

        fun read(): Any? = value().also { ws(); check(i == s.length) }

        private fun ws() {
            while (i < s.length && s[i].isWhitespace()) i++
        }

        private fun value(): Any? {
            ws()
            return when (s[i]) {
                '{' -> items('}') {
                    val key = value() as String
                    ws()
                    check(s[i++] == ':')
                    key to value()
                }.toMap()
                '[' -> items(']') { value() }
                '"' -> string()
                else -> {
                    val start = i
                    while (i < s.length && s[i] !in ",]} \t\r\n") i++
                    when (val word = s.substring(start, i)) { "true" -> true; "false" -> false; "null" -> null; else -> word.toDouble() }
                }
            }
        }

        private fun <T> items(close: Char, item: () -> T): List<T> {
            val out = mutableListOf<T>()
            i++
            ws()
            if (s[i] == close) return out.also { i++ }
            while (true) {
                out.add(item())
                ws()
                when (s[i++]) {
                    ',' -> continue
                    close -> return out
                    else -> error("bad json at $i")
                }
            }
        }

        private fun string(): String {
            val sb = StringBuilder()
            i++
            while (true) {
                when (val c = s[i++]) {
                    '"' -> return sb.toString()
                    '\\' -> when (val e = s[i++]) {
                        'u' -> { sb.append(s.substring(i, i + 4).toInt(16).toChar()); i += 4 }
                        else -> sb.append(ESCAPES[e] ?: e)
                    }
                    else -> sb.append(c)
                }
            }
        }
    }

    private fun json(v: Any?): String = when (v) {
        null -> "null"
        is String -> buildString {
            append('"')
            for (c in v) when {
                c == '"' || c == '\\' -> append('\\').append(c)
                c < ' ' -> append(String.format(Locale.ROOT, "\\u%04x", c.code))
                else -> append(c)
            }
            append('"')
        }
        is Map<*, *> -> v.entries.joinToString(",", "{", "}") { json(it.key.toString()) + ":" + json(it.value) }
        is Iterable<*> -> v.joinToString(",", "[", "]") { json(it) }
        else -> v.toString()
    }
}

/** Runs the stand-in on its own: `CloudServerKt [port]`, until the process is ended. */
fun main(args: Array<String>) {
    CloudServer.start(args.firstOrNull()?.toInt() ?: 18080)
}

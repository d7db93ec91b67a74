// Stand-in for the compliance (real-name and anti-addiction) server: identification, the user's config,
// play time and payment limits, from stubs/data/compliance_users.json (users by the id startup gets);
// verifications, compliance tokens, play time and payments of this run are kept in memory.
package stubserver

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import java.time.LocalDate
import java.time.LocalTime
import java.time.Period
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object ComplianceRoutes {
    /** Paths answered 502 Bad Gateway, as when the network fails (only tests change it). */
    val failing: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Fen paid per user in this run (submitPayment), on top of the file's "spent". */
    val spent = ConcurrentHashMap<String, Long>()

    /** Seconds played per user in this run. */
    val played = ConcurrentHashMap<String, Long>()
    private val tokens = ConcurrentHashMap<String, String>()
    private val verifiedAges = ConcurrentHashMap<String, Int>()

    private val data: JsonObject by lazy {
        Json.parseToJsonElement(StubServer.dataFile("compliance_users.json").readText()).jsonObject
    }

    fun register() {
        route("/compliance/v1/config") { call ->
            if (call.clientId.isNullOrBlank()) return@route Reply.error(400, 400, "invalid_client", "client id missing")
            Reply.ok(buildJsonObject { put("client_id", call.clientId) })
        }
        route("/compliance/v1/identity/fast") { call ->
            val userId = call.json.string("user_id")
            val status = when {
                call.user == null -> "unverified"
                verifiedAges.containsKey(userId) -> "verified"
                else -> user(userId)?.string("state") ?: "unverified"
            }
            Reply.ok(identity(userId, status))
        }
        route("/compliance/v1/identity/manual") { call ->
            val idNumber = call.json.string("id_number")
            val birth = runCatching { LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE) }
                .getOrNull()
            // The id number's form and birth date are checked, but not its last character, which
            // the national 18-digit id standard computes from the other 17 digits; so any 17
            // digits that hold a valid date, followed by a digit or X, pass here.
            if (call.json.string("name").isBlank() || !idNumber.matches(Regex("\\d{17}[\\dXx]")) || birth == null) {
                return@route Reply.error(400, 400, "invalid_identity", "姓名或身份证号无效")
            }
            val userId = call.json.string("user_id")
            verifiedAges[userId] = Period.between(birth, LocalDate.now()).years
            Reply.ok(identity(userId, "verified"))
        }
        route("/compliance/v1/user/config") { call ->
            val userId = tokens[call.json.string("access_token")] ?: return@route denied()
            val age = age(userId)
            Reply.ok(buildJsonObject {
                put("real_name_state", buildJsonObject {
                    put("age_limit", if (call.json["use_age_range"]?.jsonPrimitive?.boolean == true) age else -1)
                    put("is_adult", age >= 18)
                })
                put("anti_addiction", buildJsonObject { put("policy_heartbeat_interval", data.number("heartbeat_interval")) })
                put("age_check_result", buildJsonObject { put("allow", age >= data.number("min_age")) })
            })
        }
        route("/compliance/v1/play") { call ->
            val userId = tokens[call.json.string("access_token")] ?: return@route denied()
            val seconds = played.merge(userId, call.json["duration"]?.jsonPrimitive?.long ?: 0, Long::plus)!!
            Reply.ok(playResult(userId, seconds))
        }
        route("/compliance/v1/payment/check") { call ->
            val userId = tokens[call.json.string("access_token")] ?: return@route denied()
            val limit = user(userId)?.get("monthly_limit")?.jsonPrimitive?.long
            val total = spentBy(userId) + (call.json["amount"]?.jsonPrimitive?.long ?: 0)
            val refused = age(userId) < 18 && limit != null && total > limit
            Reply.ok(buildJsonObject {
                put("status", !refused)
                if (refused) {
                    put("title", "支付受限")
                    put("description", "本月已消费 %.2f 元，每月上限 %.2f 元".format(spentBy(userId) / 100.0, limit!! / 100.0))
                }
            })
        }
        route("/compliance/v1/payment/submit") { call ->
            val userId = tokens[call.json.string("access_token")] ?: return@route denied()
            spent.merge(userId, call.json["amount"]?.jsonPrimitive?.long ?: 0, Long::plus)
            Reply.ok(buildJsonObject { put("spent", spentBy(userId)) })
        }
    }

    private fun route(path: String, handler: (Call) -> Reply) = StubServer.route("POST", path) { call ->
        if (path in failing) Reply(502, "Bad Gateway", "text/plain") else handler(call)
    }

    private fun identity(userId: String, status: String) = buildJsonObject {
        put("status", status)
        if (status == "verified") {
            put("access_token", UUID.randomUUID().toString().also { tokens[it] = userId })
        }
    }

    /** A minor may play inside one of the "play_time" windows ("HH:mm-HH:mm") until "daily_minutes" are used. */
    private fun playResult(userId: String, seconds: Long) = buildJsonObject {
        val user = user(userId)
        if (age(userId) >= 18) {
            put("restricted", false)
            return@buildJsonObject
        }
        val windows = user?.get("play_time")?.jsonArray?.map { it.jsonPrimitive.content }
        val now = LocalTime.now()
        val inWindow = windows == null || windows.any {
            !now.isBefore(LocalTime.parse(it.substringBefore('-'))) && now.isBefore(LocalTime.parse(it.substringAfter('-')))
        }
        val minutes = user?.get("daily_minutes")?.jsonPrimitive?.long
        put("restricted", true)
        when {
            !inWindow -> {
                put("can_play", false)
                put("restrict_type", "curfew")
                put("title", "当前时段无法进行游戏")
                put("description", "未成年人仅可在以下时段游戏：${windows.orEmpty().joinToString("、")}")
            }
            minutes != null && seconds >= minutes * 60 -> {
                put("can_play", false)
                put("restrict_type", "time_limit")
                put("title", "今日游戏时长已用完")
                put("description", "今日已游戏 ${seconds / 60} 分钟，上限 $minutes 分钟")
            }
            else -> put("can_play", true)
        }
    }

    private fun user(userId: String) = data["users"]?.jsonObject?.get(userId)?.jsonObject

    private fun age(userId: String) = verifiedAges[userId] ?: user(userId)?.number("age") ?: 0

    private fun spentBy(userId: String) = (user(userId)?.get("spent")?.jsonPrimitive?.long ?: 0) + (spent[userId] ?: 0)

    private fun denied() = Reply.error(401, 401, "access_denied", "未完成实名认证")

    private fun JsonObject.string(key: String) = get(key)?.jsonPrimitive?.content.orEmpty()

    private fun JsonObject.number(key: String) = get(key)?.jsonPrimitive?.int ?: 0
}

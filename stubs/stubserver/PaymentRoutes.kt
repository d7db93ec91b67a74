// Stand-in for the payment server's checkout API (/checkout/v1/...) that the payment core calls: the
// method map from stubs/data/payments-config.json, trades kept in memory. It is a billing stand-in: it
// never takes a payment, so a trade stays unpaid (only test code sets Trade.paid).
package stubserver

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Answers the checkout endpoints from trades kept in memory. Create stores a Trade. The other
 * POSTs find a trade by transaction_id, or else by reference_order_id, and check that the bearer
 * user owns it. Before either check, an error a test has put in failures under the endpoint's name
 * is answered instead. Create and pay also add provider params picked through the method's entry
 * in payments-config.json.
 */
object PaymentRoutes {
    /** A trade as the server keeps it; [fields] are those of the create request. */
    class Trade(val transactionId: String, val user: String, val fields: JsonObject) {
        @Volatile var paid = false
        @Volatile var cancelled = false
        @Volatile var method: String = fields.string("method").orEmpty()
        val createTime = System.currentTimeMillis() / 1000

        /** 11 paid, 12 cancelled, else 10 (processing: waiting for the payment). */
        val status get() = if (paid) 11 else if (cancelled) 12 else 10
    }

    /** An error body an endpoint answers with while a test has set it here. */
    class Failure(val error: String, val code: Int, val msg: String)

    val trades = ConcurrentHashMap<String, Trade>()
    val failures = ConcurrentHashMap<String, Failure>()

    fun register() {
        StubServer.route("GET", "/checkout/v1/payments-config") { Reply.ok(config()) }
        StubServer.route("GET", "/checkout/v1/params") { Reply.ok(buildJsonObject { put("list", buildJsonArray {}) }) }
        StubServer.route("GET", "/checkout/v1/web/pay") { call ->
            Reply(200, "<html><body>Payment page stand-in: trade ${call.query["transaction_id"]} is not paid here.</body></html>", "text/html; charset=utf-8")
        }
        post("create") { call, _ ->
            val fields = call.json
            if (fields.string("reference_order_id").isNullOrEmpty() || fields.string("method").isNullOrEmpty()) {
                return@post Reply.error(400, 0, "invalid_request", "reference_order_id and method are required")
            }
            val trade = Trade(UUID.randomUUID().toString(), call.user!!, fields)
            trades[trade.transactionId] = trade
            Reply.ok(withParams(trade))
        }
        post("pay") { call, trade ->
            call.json.string("method")?.let { trade!!.method = it }
            Reply.ok(withParams(trade!!))
        }
        post("authorize") { _, trade -> Reply.ok(transaction(trade!!)) }
        post("confirm") { _, trade -> Reply.ok(transaction(trade!!)) }
        post("cancel") { _, trade ->
            if (trade!!.paid) return@post Reply.error(400, 100006, "business_code_error", "the trade is paid")
            trade.cancelled = true
            Reply.ok(transaction(trade))
        }
    }

    /** A POST of the signed-in user; all but create name one of the user's trades. */
    private fun post(name: String, handler: (Call, Trade?) -> Reply) =
        StubServer.route("POST", "/checkout/v1/$name") { call ->
            val user = call.user
            val id = call.json.string("transaction_id")
            val reference = call.json.string("reference_order_id")
            val trade = trades[id ?: ""] ?: trades.values.firstOrNull { reference != null && it.fields.string("reference_order_id") == reference }
            val failure = failures[name]
            when {
                failure != null -> Reply.error(400, failure.code, failure.error, failure.msg)
                user == null -> Reply.error(401, 0, "access_denied", "no access token")
                name != "create" && (trade == null || trade.user != user) ->
                    Reply.error(404, 100004, "business_code_error", "no trade $id $reference")
                else -> handler(call, trade)
            }
        }

    private fun config(): JsonObject = Json.parseToJsonElement(StubServer.dataFile("payments-config.json").readText()).jsonObject

    /** The provider a method goes to: the config's, or "generic" for generic and unknown methods. */
    private fun provider(method: String): String {
        val info = config()["methods"]?.jsonObject?.get(method.lowercase())?.jsonObject
        return if (info == null || info["is_generic"]?.jsonPrimitive?.booleanOrNull == true) "generic"
        else info.string("provider").orEmpty()
    }

    private fun transaction(trade: Trade): JsonObject = buildJsonObject {
        put("transaction_id", trade.transactionId)
        put("reference_order_id", trade.fields.string("reference_order_id"))
        put("status", trade.status)
        put("description", trade.fields.string("description"))
        put("extra", trade.fields.string("extra"))
        trade.fields["price"]?.let { put("price", it) }
        put("create_time", trade.createTime)
        put("update_time", System.currentTimeMillis() / 1000)
        put("type", trade.fields.string("type") ?: "DEFAULT")
        put("method", buildJsonObject {
            put("provider", provider(trade.method))
            put("method", trade.method)
            put("is_generic", provider(trade.method) == "generic")
            trade.fields.string("method_type")?.let { put("type", it) }
            trade.fields["price"]?.let { put("price", it) }
        })
    }

    /** The transaction with the params its provider needs to start the payment. */
    private fun withParams(trade: Trade): JsonObject = buildJsonObject {
        put("transaction", transaction(trade))
        put("params", params(trade))
    }

    private fun params(trade: Trade): JsonElement {
        val page = System.getProperty(StubServer.SERVER_PROPERTY) + "/checkout/v1/web/pay?transaction_id=" + trade.transactionId
        return when (provider(trade.method)) {
            "alipay_cn" -> buildJsonObject {
                // The Alipay order string here has no sign or sign_type, unlike the order string
                // that Alipay's app SDK expects, which the merchant signs.
                put("pay_info", "app_id=stub&method=alipay.trade.app.pay&biz_content={\"out_trade_no\":\"${trade.transactionId}\"}")
                put("normal_url", page)
            }
            "wechat_pay" -> {
                val fields = linkedMapOf(
                    "appid" to "wxstubapp", "partnerid" to "stubpartner", "prepayid" to "prepay-${trade.transactionId}",
                    "noncestr" to UUID.randomUUID().toString().replace("-", ""),
                    "timestamp" to (System.currentTimeMillis() / 1000).toString(), "package" to "Sign=WXPay",
                )
                // The sign is the uppercase MD5 of the sorted key=value pairs with no merchant
                // key. WeChat Pay appends the key as &key= before hashing, and appid and partnerid
                // here are fixed.
                val sign = MessageDigest.getInstance("MD5").digest(fields.toSortedMap().entries.joinToString("&").toByteArray())
                    .joinToString("") { "%02X".format(it) }
                buildJsonObject { fields.forEach { (key, value) -> put(key, value) }; put("sign", sign) }
            }
            else -> buildJsonObject {
                put("normal_url", page)
                put("auth_code_field", "authCode")
            }
        }
    }

    private fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
}

// Stand-in for the in-app purchase server (/iap/v1/products, /order/...): products from
// stubs/data/iap_products.json, orders kept in memory. Each order comes with a checkout trade (PaymentRoutes)
// that the checkout pays, and counts as paid once that trade is; as a billing stand-in it never takes a
// payment, so an order stays unpaid unless test code sets its trade paid.
package stubserver

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object IapRoutes {
    /** An order of [user] for [product]; [extra] is the account id the game created it with. */
    class Order(val id: String, val user: String, val clientId: String, val product: JsonObject, val extra: String?, val transactionId: String) {
        val orderToken = UUID.randomUUID().toString()
        val purchaseToken = UUID.randomUUID().toString()
        val purchaseTime = System.currentTimeMillis()
        @Volatile var closed = false
        @Volatile var finished = false

        /** Paid once its checkout trade is paid. */
        val paid get() = PaymentRoutes.trades[transactionId]?.paid == true

        /** 4 completed (finished), 3 paid, else 2 (waiting for the payment). */
        val state get() = if (finished) 4 else if (paid) 3 else 2
    }

    val orders = ConcurrentHashMap<String, Order>()

    fun register() {
        StubServer.route("GET", "/iap/v1/products") { call ->
            val ids = call.query["product_ids"].orEmpty().split(',').filter { it.isNotEmpty() }
            val products = products()
            Reply.ok(buildJsonObject {
                put("list", JsonArray(ids.mapNotNull { products[it] }))
                put("unavailable_product_ids", JsonArray(ids.filter { it !in products }.map(::JsonPrimitive)))
            })
        }
        StubServer.route("POST", "/order/v2/create") { call ->
            val user = call.user ?: return@route Reply.error(401, 0, "access_denied", "no access token")
            val productId = call.json.string("goods_open_id")
            val product = products()[productId]
                ?: return@route Reply.error(400, 100001, "business_code_error", "no product $productId")
            val id = UUID.randomUUID().toString()
            val extra = call.json.string("extra")
            val trade = PaymentRoutes.Trade(UUID.randomUUID().toString(), user, buildJsonObject {
                put("reference_order_id", id)
                put("type", "IAP")
                put("price", product.getValue("price"))
                put("description", product.string("description"))
                put("extra", extra)
            })
            PaymentRoutes.trades[trade.transactionId] = trade
            val order = Order(id, user, call.clientId.orEmpty(), product, extra, trade.transactionId)
            orders[id] = order
            Reply.ok(json(order))
        }
        StubServer.route("GET", "/order/v1/unfinished-list") { call ->
            Reply.ok(buildJsonObject {
                put("list", JsonArray(orders.values.filter { it.user == call.user && it.paid && !it.finished }.map(::json)))
            })
        }
        order("GET", "/order/v1/detail") { _, order -> Reply.ok(json(order)) }
        order("POST", "/order/v1/close") { _, order ->
            if (order.paid) return@order Reply.error(400, 100006, "business_code_error", "the order is paid")
            order.closed = true
            PaymentRoutes.trades[order.transactionId]?.cancelled = true
            Reply.ok(json(order))
        }
        order("POST", "/order/v1/finish") { call, order ->
            when {
                call.json.string("purchase_token") != order.purchaseToken ->
                    Reply.error(400, 100004, "business_code_error", "no purchase ${call.json.string("purchase_token")}")
                !order.paid -> Reply.error(400, 100024, "business_code_error", "the order is not paid")
                else -> {
                    order.finished = true
                    Reply.ok(json(order))
                }
            }
        }
    }

    /** A request about one of the signed-in user's orders, named by order_id in the query or the body. */
    private fun order(method: String, path: String, handler: (Call, Order) -> Reply) =
        StubServer.route(method, path) { call ->
            val id = call.query["order_id"] ?: call.json.string("order_id")
            val order = orders[id ?: ""]
            when {
                call.user == null -> Reply.error(401, 0, "access_denied", "no access token")
                order == null || order.user != call.user -> Reply.error(404, 100004, "business_code_error", "no order $id")
                else -> handler(call, order)
            }
        }

    private fun products(): Map<String, JsonObject> =
        Json.parseToJsonElement(StubServer.dataFile("iap_products.json").readText()).jsonObject.getValue("products")
            .jsonArray.map { it.jsonObject }.associateBy { it.string("id").orEmpty() }

    /** The order as the SDK reads it (PurchaseInternalBean). */
    private fun json(order: Order): JsonObject = buildJsonObject {
        put("goods_open_id", order.product.string("id"))
        put("quantity", 1)
        put("extra", order.extra)
        put("price", order.product.getValue("price"))
        put("order_id", order.id)
        put("order_token", order.orderToken)
        put("purchase_token", order.purchaseToken)
        put("purchase_time", order.purchaseTime)
        put("state", order.state)
        put("client_id", order.clientId)
        put("open_id", order.user)
        put("region", buildJsonObject { put("id", order.product.string("region_id")) })
        put("transaction_id", order.transactionId)
    }

    private fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
}

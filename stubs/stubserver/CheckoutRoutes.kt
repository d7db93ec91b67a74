// Stand-in for the payment server's checkout desk (POST /checkout/v1/payments): the payment methods from
// stubs/data/checkout_methods.json, each priced at the order's price, with the order's product.
package stubserver

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

object CheckoutRoutes {
    /** An error the desk answers with while a test has set it. */
    @Volatile var failure: PaymentRoutes.Failure? = null

    fun register() {
        StubServer.route("POST", "/checkout/v1/payments") { call ->
            val failure = failure
            when {
                failure != null -> Reply.error(400, failure.code, failure.error, failure.msg)
                call.user == null -> Reply.error(401, 0, "access_denied", "no access token")
                else -> Reply.ok(desk(call.json))
            }
        }
    }

    private fun desk(order: JsonObject): JsonObject {
        val data = Json.parseToJsonElement(StubServer.dataFile("checkout_methods.json").readText()).jsonObject
        val price = order["price"] ?: JsonObject(emptyMap())
        val goods = order["goods_detail"]?.jsonObject ?: JsonObject(emptyMap())
        return buildJsonObject {
            goods["goods_name"]?.let { put("goods_name", it) }
            put("price", price)
            put("goods_detail", goods)
            data["region"]?.let { put("region", it) }
            put("methods", buildJsonArray {
                data["methods"]!!.jsonArray.forEach { add(JsonObject(it.jsonObject + ("price" to price))) }
            })
        }
    }
}

package stubserver

import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.security.MessageDigest

/**
 * Stands in for the game's server: its payment verification at TapTapPayManager's payUrl
 * (-Dgame.payUrl). A purchase signed with the game's secret (X-Sign = md5(body + secret)) is
 * SUCCESS when the IAP order store holds its order as paid.
 */
object GameRoutes : HttpHandler {
    const val PATH = "/pay/callback"
    private const val SECRET = "YOUR_SIGN_SECRET" // TapTapPayManager's signing secret

    override fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val sign = MessageDigest.getInstance("MD5").digest((body + SECRET).toByteArray())
            .joinToString("") { "%02x".format(it) }
        val orderId = JsonParser.parseString(body).asJsonObject.get("orderId")?.asString
        val answer = when {
            exchange.requestHeaders.getFirst("X-Sign") != sign -> "SIGN_ERROR"
            orderId != null && IapRoutes.isPaid(orderId) -> "SUCCESS" // LINK: the IAP helper's order store (branch e)
            else -> "UNPAID"
        }.toByteArray()
        exchange.sendResponseHeaders(200, answer.size.toLong())
        exchange.responseBody.use { it.write(answer) }
    }
}

// Stand-in for the game's server: its payment verification at TapTapPayManager's payUrl (the driver and
// the tests set -Dgame.payUrl to this server + PATH). A purchase signed with the game's secret
// (X-Sign = md5(body + secret)) is SUCCESS when the in-app purchase server holds its order as paid.
package stubserver

import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.security.MessageDigest

object GameRoutes {
    const val PATH = "/pay/callback"
    private const val SECRET = "YOUR_SIGN_SECRET" // the secret TapTapPayManager signs with

    fun register() {
        StubServer.route("POST", PATH) { call ->
            val sign = MessageDigest.getInstance("MD5").digest((call.body + SECRET).toByteArray())
                .joinToString("") { "%02x".format(it) }
            val orderId = call.json["orderId"]?.jsonPrimitive?.contentOrNull
            val answer = when {
                call.headers["x-sign"] != sign -> "SIGN_ERROR"
                IapRoutes.orders[orderId ?: ""]?.paid == true -> "SUCCESS"
                else -> "UNPAID"
            }
            Reply(200, answer, "text/plain; charset=utf-8")
        }
    }
}

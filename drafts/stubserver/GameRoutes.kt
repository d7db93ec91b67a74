// Stand-in for the game's server: its payment verification at TapTapPayManager's payUrl (the driver and
// the tests set -Dgame.payUrl to this server + PATH). A purchase signed with the game's secret
// (X-Sign = md5(body + secret)) is SUCCESS when the IAP order store holds its order as paid.
package stubserver

import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.security.MessageDigest

object GameRoutes {
    const val PATH = "/pay/callback"
    private const val SECRET = "YOUR_SIGN_SECRET" // TapTapPayManager's signing secret

    fun register() {
        StubServer.route("POST", PATH) { call ->
            val sign = MessageDigest.getInstance("MD5").digest((call.body + SECRET).toByteArray())
                .joinToString("") { "%02x".format(it) }
            val orderId = call.json["orderId"]?.jsonPrimitive?.contentOrNull
            val answer = when {
                call.headers["x-sign"] != sign -> "SIGN_ERROR"
                orderId != null && IapRoutes.isPaid(orderId) -> "SUCCESS" // LINK: helper E's order store
                else -> "UNPAID"
            }
            Reply(200, answer, "text/plain; charset=utf-8")
        }
    }
}

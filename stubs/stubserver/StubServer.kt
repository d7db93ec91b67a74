// Stand-in for the servers the program talks to (the SDK's API and the game's own endpoint): one HTTP
// server on 127.0.0.1 (JDK com.sun.net.httpserver, a free port). start() sets the system property
// tapsdk.server to its address, where the SDK's HTTP client sends its requests. Each module's endpoints
// are in their own file here and registered in registerModules(); the data they serve is read from
// stubs/data (system property stub.data).
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

object StubServer {
    const val SERVER_PROPERTY = "tapsdk.server"
    private var server: HttpServer? = null
    private val routes = ConcurrentHashMap<String, (Call) -> Reply>()

    /** Starts the server once; returns its base URL and points tapsdk.server at it. */
    @JvmStatic
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also {
            registerModules()
            it.createContext("/") { exchange -> handle(exchange) }
            it.executor = Executors.newCachedThreadPool { runnable -> Thread(runnable, "stubserver").apply { isDaemon = true } }
            it.start()
            server = it
        }
        val url = "http://127.0.0.1:${running.address.port}"
        System.setProperty(SERVER_PROPERTY, url)
        return url
    }

    /** One line per module's route file. */
    private fun registerModules() {
        ComplianceRoutes.register()
        UpdateRoutes.register()
        PaymentRoutes.register()
        CheckoutRoutes.register()
        IapRoutes.register()
        GameRoutes.register()
    }

    /** Answers [method] requests to [path] (no query) with [handler]. */
    @JvmStatic
    fun route(method: String, path: String, handler: (Call) -> Reply) {
        routes["$method $path"] = handler
    }

    /** A file of the data the server serves. */
    @JvmStatic
    fun dataFile(name: String): File = File(System.getProperty("stub.data", "stubs/data"), name)

    private fun handle(exchange: HttpExchange) {
        val call = Call(exchange)
        val reply = try {
            routes["${call.method} ${call.path}"]?.invoke(call)
                ?: Reply.error(404, 404, "not_found", "no route ${call.method} ${call.path}")
        } catch (e: Exception) {
            Reply.error(500, 500, "server_error", e.toString())
        }
        val bytes = reply.body.toByteArray()
        exchange.responseHeaders.set("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
        println("stubserver: ${call.method} ${exchange.requestURI} user=${call.user} ${call.body} -> ${reply.status} ${reply.body}")
    }
}

/** A request: method, path, query, body and the caller as the SDK's client sends them. */
class Call internal constructor(exchange: HttpExchange) {
    val method: String = exchange.requestMethod
    val path: String = exchange.requestURI.path
    val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
    val headers: Map<String, String> = exchange.requestHeaders.mapValues { it.value.firstOrNull().orEmpty() }
        .mapKeys { it.key.lowercase() }
    val body: String = exchange.requestBody.use { it.readBytes().decodeToString() }

    /** The body as a JSON object (empty when there is none). */
    val json: JsonObject by lazy { if (body.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(body) as JsonObject }

    /** The client id the SDK sends. */
    val clientId: String? get() = headers["x-client-id"]

    /** The signed-in user (the open id the access token starts with), or null without a token. */
    val user: String? get() = headers["authorization"]?.removePrefix("Bearer ")?.substringBefore('.')
}

/** An answer: the SDK's envelope {"success":true,"data":...} or its error form, or any other body. */
class Reply(val status: Int, val body: String, val contentType: String = "application/json; charset=utf-8") {
    companion object {
        @JvmStatic
        fun ok(data: JsonElement): Reply = Reply(200, buildJsonObject {
            put("success", true)
            put("data", data)
        }.toString())

        @JvmStatic
        fun error(status: Int, code: Int, error: String, msg: String): Reply = Reply(status, buildJsonObject {
            put("success", false)
            put("data", buildJsonObject {
                put("code", code)
                put("error", error)
                put("msg", msg)
            })
        }.toString())
    }
}

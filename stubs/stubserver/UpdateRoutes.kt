// Stand-in for the SDK's update server: GET /app/v1/get-latest answers the latest version of
// stubs/data/update_latest.json when the app's version code is below it, else nothing newer.
package stubserver

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

object UpdateRoutes {
    /** Set by tests: the endpoint answers with an error. */
    @Volatile
    var failing = false

    fun register() {
        StubServer.route("GET", "/app/v1/get-latest") { call ->
            if (failing) return@route Reply.error(500, 500, "server_error", "update check unavailable")
            val latest = Json.parseToJsonElement(StubServer.dataFile("update_latest.json").readText()).jsonObject
            val latestCode = latest.getValue("latest_info").jsonObject.getValue("version_code").jsonPrimitive.int
            val appCode = call.query.getValue("app_version_code").toInt()
            Reply.ok(if (appCode < latestCode) latest else buildJsonObject { put("update_type", 0) })
        }
    }
}

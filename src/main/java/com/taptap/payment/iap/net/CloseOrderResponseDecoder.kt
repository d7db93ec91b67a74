/*
 * Converts a close-order payload to a JsonElement, yielding null for a missing payload or a failed
 * decode.
 */
package com.taptap.payment.iap.net

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

object CloseOrderResponseDecoder : (JsonObject?) -> Any? {
    override fun invoke(data: JsonObject?): Any? {
        data ?: return null
        return try {
            TapJson.json.decodeFromJsonElement<JsonElement>(data)
        } catch (e: Exception) {
            // Decode errors are logged and swallowed, so callers only ever see null, never an
            // exception.
            TapLogger.loge("TapJson", null, e)
            null
        }
    }
}

/*
 * Decodes a nullable JSON object into a generic JsonElement through TapJson, returning null for
 * null input or when decoding throws.
 */
package com.taptap.payment.iap.net

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * 支付网络请求响应解析器
 */
object NewPaymentCallDecoder : (JsonObject?) -> Any? {
    override fun invoke(jsonObject: JsonObject?): Any? {
        return jsonObject?.let {
            try {
                // Decoding into JsonElement keeps the whole tree instead of binding it to a typed
                // model; any exception is logged rather than thrown.
                TapJson.json.decodeFromJsonElement<JsonElement>(it)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
        }
    }
}

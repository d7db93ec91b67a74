/*
 * Decodes a JSON object into a TapTapTransaction, producing null when no object is given or
 * decoding fails.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

internal object TapTapTransactionParser : (JsonObject?) -> TapTapTransaction? {
    override fun invoke(jsonObject: JsonObject?): TapTapTransaction? {
        // Decode exceptions are caught, logged with the "TapJson" tag and replaced by null, so
        // callers must treat null as either missing or malformed input.
        return jsonObject?.let {
            try {
                val json = TapJson.json
                json.decodeFromJsonElement(json.serializersModule.serializer<TapTapTransaction>(), it)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
        }
    }
}

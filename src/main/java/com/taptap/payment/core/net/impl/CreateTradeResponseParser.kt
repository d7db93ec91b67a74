/*
 * Decodes a JSON object into a CreateTradeResponseBean with the shared TapJson configuration, and
 * returns null rather than throwing when there is nothing to decode.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.core.net.bean.CreateTradeResponseBean
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

/**
 * CreateTradeResponseParser
 */
internal object CreateTradeResponseParser :
    (JsonObject?) -> CreateTradeResponseBean? {
    override fun invoke(jsonObject: JsonObject?): CreateTradeResponseBean? {
        // A null input skips decoding and returns null. An exception during decoding is logged
        // with the "TapJson" tag and also produces null, so callers must handle null for both
        // cases.
        return jsonObject?.let {
            try {
                val json = TapJson.json
                json.decodeFromJsonElement(
                    json.serializersModule.serializer<CreateTradeResponseBean>(),
                    it
                )
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
        }
    }
}

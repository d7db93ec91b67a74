/*
 * Decodes a JSON object into a QueryPayInfoResponseBean with the shared TapJson configuration,
 * returning null rather than throwing.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.core.net.bean.QueryPayInfoResponseBean
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

/**
 * QueryPayInfoParser
 */
internal object QueryPayInfoParser :
    (JsonObject?) -> QueryPayInfoResponseBean? {
    override fun invoke(jsonObject: JsonObject?): QueryPayInfoResponseBean? {
        // A null input yields null with no decoding. An exception during decoding is logged under
        // the "TapJson" tag and turned into null, so the caller gets null for both absent and
        // malformed data.
        return jsonObject?.let {
            try {
                val json = TapJson.json
                json.decodeFromJsonElement(
                    json.serializersModule.serializer<QueryPayInfoResponseBean>(),
                    it
                )
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
        }
    }
}

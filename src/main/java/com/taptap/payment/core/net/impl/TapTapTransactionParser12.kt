package com.taptap.payment.core.net.impl

import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

internal object TapTapTransactionParser12 : (JsonObject?) -> TapTapTransaction? {
    /**
     * Gives null for a null object or when decoding into TapTapTransaction throws; the exception
     * is logged and never propagated.
     */
    override fun invoke(jsonObject: JsonObject?): TapTapTransaction? {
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

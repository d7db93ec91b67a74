package com.taptap.payment.core.net.impl

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

// Decodes the response data into T; a failed decode is logged and yields null.
internal inline fun <reified T> newPaymentCallDecoder(): (JsonObject?) -> T? = { data ->
    data?.let {
        // Null data returns null without logging, the same result as a logged decode failure.
        with(TapJson.json) {
            try {
                // The serializer comes from the module, so contextual serializers registered there
                // apply.
                decodeFromJsonElement(serializersModule.serializer<T>(), data)
            } catch (error: Exception) {
                TapLogger.loge(tag = "TapJson", throwable = error)
                null
            }
        }
    }
}

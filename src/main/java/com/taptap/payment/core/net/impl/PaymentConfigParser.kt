/*
 * Decodes a JSON object into a PaymentConfigBean with the shared TapJson configuration, and
 * returns null instead of throwing.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.core.net.bean.PaymentConfigBean
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

/**
 * PaymentConfigParser
 */
internal object PaymentConfigParser :
    (JsonObject?) -> PaymentConfigBean? {
    override fun invoke(jsonObject: JsonObject?): PaymentConfigBean? {
        // A null input returns null at once. A decode exception is logged under "TapJson" and
        // converted to null, so a malformed object and a missing one look the same to the caller.
        return jsonObject?.let {
            try {
                val json = TapJson.json
                json.decodeFromJsonElement(
                    json.serializersModule.serializer<PaymentConfigBean>(),
                    it
                )
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
        }
    }
}

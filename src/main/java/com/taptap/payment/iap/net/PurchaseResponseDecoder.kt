/*
 * Decodes a purchase payload into a PurchaseInternalBean, returning null when the payload is
 * absent or does not match the bean.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.protocol.bean.PurchaseInternalBean
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

object PurchaseResponseDecoder : (JsonObject?) -> Any? {
    override fun invoke(data: JsonObject?): Any? {
        data ?: return null
        return try {
            TapJson.json.decodeFromJsonElement<PurchaseInternalBean>(data)
        } catch (e: Exception) {
            // Failures are logged rather than thrown.
            TapLogger.loge("TapJson", null, e)
            null
        }
    }
}

/*
 * Decodes a JSON object into a TapTapTransaction, giving null when the input is null or does not
 * decode.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

internal object ConfirmPaidTransactionParser : (JsonObject?) -> TapTapTransaction? {
    override fun invoke(jsonObject: JsonObject?): TapTapTransaction? {
        // A decoding exception is logged under the "TapJson" tag and swallowed, so a null result
        // may mean either no input or a malformed object.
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

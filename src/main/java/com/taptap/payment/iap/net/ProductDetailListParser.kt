/*
 * Decodes a JSON object into a ProductDetailListBean through the shared TapJson instance, acting
 * as a parser function where null input gives null output.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.iap.api.bean.ProductDetailListBean
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

internal object ProductDetailListParser :
    (JsonObject?) -> ProductDetailListBean? {

    override fun invoke(obj: JsonObject?): ProductDetailListBean? {
        return obj?.let {
            try {
                TapJson.json.decodeFromJsonElement<ProductDetailListBean?>(obj)
            } catch (e: Exception) {
                // Decoding errors are logged and swallowed, so a malformed body yields null
                // instead of an exception.
                TapLogger.loge("TapJson", throwable = e)
                null
            }
        }
    }
}

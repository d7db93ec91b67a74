/*
 * Decodes the unfinished-order list payload into an UnfinishedOrderListBean, and a null payload
 * returns null straight away.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.checkout.net.bean.UnfinishedOrderListBean
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

object UnfinishedOrderListResponseDecoder : (JsonObject?) -> Any? {
    override fun invoke(data: JsonObject?): Any? {
        data ?: return null
        return try {
            TapJson.json.decodeFromJsonElement<UnfinishedOrderListBean>(data)
        } catch (e: Exception) {
            // Any decode exception is logged and turned into a null result, so the caller never
            // sees it thrown.
            TapLogger.loge("TapJson", null, e)
            null
        }
    }
}

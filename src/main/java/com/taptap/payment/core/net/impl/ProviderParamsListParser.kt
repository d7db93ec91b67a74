/*
 * Decodes a JSON object into a ProviderParamsListBean with the shared TapJson configuration,
 * returning null rather than throwing.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

/**
 * ProviderParamsListParser
 */
internal object ProviderParamsListParser :
    (JsonObject?) -> ProviderParamsListBean? {
    override fun invoke(jsonObject: JsonObject?): ProviderParamsListBean? {
        // A null input yields null without decoding. Any exception from decoding is logged with
        // the "TapJson" tag and mapped to null, so the caller sees null both for absent and for
        // undecodable data.
        return jsonObject?.let {
            try {
                val json = TapJson.json
                json.decodeFromJsonElement(
                    json.serializersModule.serializer<ProviderParamsListBean>(),
                    it
                )
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
        }
    }
}

// Stand-in for the SDK kit's response parser: reads the {"success", "data"} envelope, asks the handler,
// then decodes "data".
package com.taptap.sdk.kit.internal.http.hanlder

import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonPrimitive

abstract class TapHttpParser<T> {
    internal abstract fun parse(httpCode: Int, body: String): Result<T>

    class SdkDefaultParser<T>(
        private val handler: ITapHttpResponseHandler<T>,
        private val decoder: (JsonObject) -> T?,
    ) : TapHttpParser<T>() {

        /** A failed envelope's error goes through [errorMapper]; a successful one's data through [decoder]. */
        constructor(decoder: (JsonElement) -> T, errorMapper: (TapHttpResponseError?) -> Throwable) : this(
            object : ITapHttpResponseHandler<T> {
                override fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<T>? =
                    if (response?.success == true) null
                    else Result.failure(errorMapper(response?.data?.let {
                        runCatching { TapJson.json.decodeFromJsonElement<TapHttpResponseError>(it) }.getOrNull()
                    }))
            },
            { decoder(it) }
        )

        override fun parse(httpCode: Int, body: String): Result<T> {
            val envelope = runCatching { TapJson.json.parseToJsonElement(body) as JsonObject }.getOrNull()
                ?: return Result.failure(
                    TapHttpException.ServerError(TapHttpResponseError(code = httpCode, msg = body.take(200)))
                )
            val response = TapHttpResponse(
                envelope["success"]?.let { runCatching { it.jsonPrimitive.booleanOrNull }.getOrNull() },
                envelope["data"] as? JsonObject
            )
            handler.handleResponse(response)?.let { return it }
            val data = response.data ?: return Result.failure(TapHttpException.ServerError(null))
            return runCatching { decoder(data) }.mapCatching { it ?: throw TapHttpException.ServerError(null) }
        }
    }
}

/*
 * Maps close-order HTTP responses to results, producing only failures. A true success flag returns
 * null, so successful responses are not handled here; every other case returns Result.failure. A
 * failed response's body is decoded as a TapHttpResponseError and passed to
 * IAPNet.handleFailedResult, and anything that cannot be decoded falls back to a generic
 * INTERNAL_SERVER_ERROR.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpResponseHandler
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

class CloseOrderResponseHandler : ITapHttpResponseHandler<JsonElement> {
    override fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<JsonElement>? {
        if (response?.success == true) {
            // successful responses are not handled here
            return null
        } else if (response?.success == false) {
            // The null-safe check above proves response is non-null here; a missing body skips
            // decoding and leads to the fallback below.
            val error = response.data?.let { element ->
                try {
                    TapJson.json.decodeFromJsonElement<TapHttpResponseError>(element)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", null, e)
                    null
                }
            }
            return Result.failure(
                error?.let(IAPNet::handleFailedResult)
                    ?: PaymentException(ErrorCode.INTERNAL_SERVER_ERROR, "Unknown error")

            )
        } else {
            // Reached when the response or its success flag is null.
            return Result.failure(
                PaymentException(ErrorCode.INTERNAL_SERVER_ERROR, "Unknown error")
            )
        }
    }
}

/*
 * Turns the authorize call's HTTP response into a failed Result carrying a payment error, or into
 * null when the server reports success. Error bodies are decoded from JSON into
 * TapHttpResponseError and converted through the shared impl. A missing response, a missing body
 * or an undecodable body falls back to an INTERNAL_SERVER_ERROR PaymentException with the message
 * "Unknown error".
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpResponseHandler
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

/**
 * AuthorizeResponseHandler
 */
internal class AuthorizeResponseHandler(
    private val impl: PaymentSDKNetImpl,
) : ITapHttpResponseHandler<TapTapTransaction> {
    override fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<TapTapTransaction>? {
        // The safe call turns a null response into a null success flag, so that case reaches the
        // else branch instead of true or false.
        return when (response?.success) {
            // successful responses yield no result here
            true -> {
                null
            }

            false -> {
                // Inside this branch success is false, so response is known to be non-null and its
                // data can be read directly.
                response.data
                    ?.let {
                        try {
                            val json = TapJson.json
                            json.decodeFromJsonElement(
                                json.serializersModule.serializer<TapHttpResponseError>(),
                                it
                            )
                        } catch (e: Exception) {
                            // A body that fails to decode is logged and mapped to null, so it ends
                            // in the generic fallback below instead of throwing out of the
                            // handler.
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    }
                    ?.let {
                        // The decoded error is converted by handleFailedResult with impl as the
                        // receiver scope, so PaymentSDKNetImpl decides which exception the caller
                        // sees.
                        Result.failure(
                            with(impl) { it.handleFailedResult() }
                        )
                    }
                    ?: Result.failure(
                        PaymentException(
                            ErrorCode.INTERNAL_SERVER_ERROR,
                            "Unknown error"
                        )
                    )
            }

            else -> {
                Result.failure(
                    PaymentException(
                        ErrorCode.INTERNAL_SERVER_ERROR,
                        "Unknown error"
                    )
                )
            }
        }
    }
}

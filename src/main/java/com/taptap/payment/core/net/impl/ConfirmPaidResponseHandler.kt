/*
 * Turns the confirm-paid call's HTTP response into a failed Result carrying a payment error, or
 * into null when the server reports success. On a failure, the error body is decoded from JSON
 * into TapHttpResponseError and handed to the shared impl for conversion. A null response, a null
 * body or a body that does not decode produces an INTERNAL_SERVER_ERROR PaymentException with the
 * message "Unknown error".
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
 * ConfirmPaidResponseHandler
 */
internal class ConfirmPaidResponseHandler(
    private val impl: PaymentSDKNetImpl,
) : ITapHttpResponseHandler<TapTapTransaction> {
    override fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<TapTapTransaction>? {
        // A null response gives a null success flag, which is routed to the else branch.
        return when (response?.success) {
            // successful responses yield no result here
            true -> {
                null
            }

            false -> {
                // The false branch can only be reached with a non-null response, so data is read
                // without a safe call on response.
                response.data
                    ?.let {
                        try {
                            val json = TapJson.json
                            json.decodeFromJsonElement(
                                json.serializersModule.serializer<TapHttpResponseError>(),
                                it
                            )
                        } catch (e: Exception) {
                            // Decode errors are logged and swallowed here, so a malformed error
                            // body is reported as the generic unknown error rather than escaping
                            // as an exception.
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    }
                    ?.let {
                        // handleFailedResult runs in impl's scope, so the exception wrapped in
                        // this failure is chosen by PaymentSDKNetImpl.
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

/*
 * Converts a TapHttpResponse into the Result the HTTP layer expects. A successful response yields
 * null, and every other case yields a failure. For a failed response, the data is decoded as
 * TapHttpResponseError and passed to IAPNet.handleFailedResult, which builds the exception.
 * Missing or undecodable data, a null response or a null success flag all fall back to a
 * PaymentException with INTERNAL_SERVER_ERROR and "Unknown error".
 */
package com.taptap.payment.iap.net

import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpResponseHandler
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * 支付网络请求响应处理器
 */
class NewPaymentCallHandler<T> : ITapHttpResponseHandler<T> {
    override fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<T>? {
        // success is read through a safe call, so a null response and a null flag both go to the
        // else branch.
        return when (response?.success) {
            true -> null
            false -> {
                val errorResponse =
                    response.data?.let {
                        try {
                            TapJson.json.decodeFromJsonElement<TapHttpResponseError>(
                                it
                            )
                        } catch (e: Exception) {
                            // A decode failure is only logged. errorResponse stays null, so the
                            // generic unknown-error failure below is used.
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    }
                if (errorResponse != null) {
                    Result.failure(IAPNet.handleFailedResult(errorResponse))
                } else {
                    Result.failure(
                        PaymentException(
                            ErrorCode.INTERNAL_SERVER_ERROR,
                            "Unknown error"
                        )
                    )
                }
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

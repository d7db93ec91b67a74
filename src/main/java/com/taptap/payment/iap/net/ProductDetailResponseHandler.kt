/*
 * Handles product detail HTTP responses only on the failure path. A failed response's body is
 * decoded into a TapHttpResponseError and mapped through IAPNet.handleFailedResult. Any response
 * that can't be read that way becomes an INTERNAL_SERVER_ERROR failure.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.iap.api.bean.ProductDetailListBean
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpResponseHandler
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

class ProductDetailResponseHandler :
    ITapHttpResponseHandler<ProductDetailListBean> {
    override fun handleResponse(
        response: TapHttpResponse<JsonObject>?
    ): Result<ProductDetailListBean>? {
        // response?.success is a nullable Boolean, so a null response or a missing flag falls to
        // the else branch rather than to true or false.
        return when (response?.success) {
            // a successful response is left to the default parser
            true -> null
            false -> {
                (response.data?.let {
                    // If the body is absent or fails to decode, the elvis after the run block
                    // substitutes an INTERNAL_SERVER_ERROR failure with the message "Unknown
                    // error".
                    try {
                        TapJson.json.decodeFromJsonElement<TapHttpResponseError>(it)
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                        null
                    }
                }?.run {
                    Result.failure(
                        IAPNet.handleFailedResult(
                            this
                        )
                    )
                })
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

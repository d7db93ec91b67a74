package com.taptap.payment.core.net.impl

import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpResponseHandler
import kotlinx.serialization.json.JsonObject

/**
 * A successful envelope returns null, so the parser decodes its data; a failed one becomes the
 * PaymentException its error body maps to, or INTERNAL_SERVER_ERROR when that body is unreadable.
 */
internal class PaymentCallHandler<T>(
    private val impl: PaymentSDKNetImpl,
) : ITapHttpResponseHandler<T> {
    override fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<T>? {
        if (response?.success == true) return null
        val error = newPaymentCallDecoder<TapHttpResponseError>()(response?.data)
        return Result.failure(
            error?.let { with(impl) { it.handleFailedResult() } }
                ?: PaymentException(ErrorCode.INTERNAL_SERVER_ERROR, "Unknown error")
        )
    }
}

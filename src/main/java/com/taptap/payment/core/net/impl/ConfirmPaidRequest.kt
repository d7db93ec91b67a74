/*
 * Posts a payment confirmation to the checkout confirm endpoint and turns the returned transaction
 * into a Result. The request is sent once with no retry and decoded through the payment call
 * handler and decoder. A network or decode failure passes straight through. Only a SUCCESS status
 * yields success; PROCESSING and any other status become PaymentException failures with distinct
 * error codes.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import org.json.JSONObject

internal suspend fun PaymentSDKNetImpl.confirmPaidRequest(
    merchantId: String?,
    transactionId: String?,
    referenceOrderId: String?,
): Result<TapTapTransaction> {
    val params = httpClient
        .postJson("/checkout/v1/confirm")
        .addBody(JSONObject().apply {
            // Null or blank ids are left out of the JSON body instead of being sent empty.
            if (!merchantId.isNullOrBlank()) {
                put("merchant_id", merchantId)
            }
            if (!transactionId.isNullOrBlank()) {
                put("transaction_id", transactionId)
            }
            if (!referenceOrderId.isNullOrBlank()) {
                put("reference_order_id", referenceOrderId)
            }
        })
    val confirmResult = TapHttpCall<TapTapTransaction>(
        params,
        TapHttpParser.SdkDefaultParser(PaymentCallHandler(this), newPaymentCallDecoder<TapTapTransaction>()),
        TapHttpRetry.NoneRetry()
    ).enqueueResult()
    if (confirmResult.isFailure) {
        return confirmResult
    }
    val confirmTransaction = confirmResult.getOrThrow()
    return if (confirmTransaction.status == TapTapTransaction.TransactionState.SUCCESS) {
        Result.success(confirmTransaction)
    } else if (confirmTransaction.status == TapTapTransaction.TransactionState.PROCESSING) {
        // PROCESSING maps to ORDER_NOT_APPROVED, separate from the ORDER_VERIFY_ERROR given to
        // every other non-SUCCESS status, whose code is appended to the message.
        Result.failure(
            PaymentException(
                ErrorCode.ORDER_NOT_APPROVED,
                "Confirm Transaction processing"
            )
        )
    } else {
        Result.failure(
            PaymentException(
                ErrorCode.ORDER_VERIFY_ERROR,
                "Confirm Transaction status error, status:" + confirmTransaction.status.code
            )
        )
    }
}

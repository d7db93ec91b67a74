/*
 * Fetches an order's detail by id and turns it into a result that succeeds only when the order
 * state is PAID or COMPLETED. Unpaid states become ORDER_NOT_APPROVED, other states become
 * ORDER_VERIFY_ERROR, and request failures pass through unchanged.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.protocol.bean.PurchaseInternalBean
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry

internal suspend fun getOrderDetail(orderId: String): Result<PurchaseInternalBean> {
    // The HTTP call itself uses NoneRetry, so any repetition comes from IAPNet.retry. That wrapper
    // is handed ORDER_NOT_APPROVED, the same code produced below for UNKNOWN and PAYMENT_PENDING
    // orders.
    return IAPNet.retry(ErrorCode.ORDER_NOT_APPROVED) {
        IAPNet.httpClient.get("/order/v1/detail").addQuery("order_id", orderId).let {
            TapHttpCall(
                it,
                TapHttpParser.SdkDefaultParser(PurchaseDetailHandler(), PurchaseInternalBeanParser),
                TapHttpRetry.NoneRetry()
            ).enqueueResult()
        }.let { result ->
            if (result.isSuccess) {
                val bean = result.getOrThrow()
                // The successful result is returned as is only for paid states; every other state
                // replaces it with a failure that carries the state's code.
                when (bean.state) {
                    PurchaseInternalBean.State.PAID,
                    PurchaseInternalBean.State.COMPLETED -> result
                    // UNKNOWN is grouped with PAYMENT_PENDING, so it is treated as not yet paid
                    // rather than as a verification error.
                    PurchaseInternalBean.State.UNKNOWN,
                    PurchaseInternalBean.State.PAYMENT_PENDING -> Result.failure(
                        PaymentException(
                            ErrorCode.ORDER_NOT_APPROVED,
                            "Confirm Purchase didn't Pay "
                        )
                    )
                    else -> Result.failure(
                        PaymentException(
                            ErrorCode.ORDER_VERIFY_ERROR,
                            "Confirm Purchase status error, status:${bean.state.code}"
                        )
                    )
                }
            } else {
                result
            }
        }
    }
}

/*
 * Result callbacks for a payment. The transaction passed to `onFailure` may be null, as when login
 * fails before any transaction exists.
 */
package com.taptap.payment.core.api

import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.PaymentException

interface TapTapPaymentListener {
    fun onCreated(transaction: TapTapTransaction)
    fun onSuccess(transaction: TapTapTransaction)
    fun onProcess(transaction: TapTapTransaction)
    fun onFailure(transaction: TapTapTransaction?, error: PaymentException)
}

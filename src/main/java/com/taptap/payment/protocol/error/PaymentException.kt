/*
 * Exception pairing an ErrorCode with a message; to() turns it into a TapPaymentResult whose
 * response code comes from ErrorCode.to().
 */
package com.taptap.payment.protocol.error

import com.taptap.payment.protocol.bean.TapPaymentResult

class PaymentException(val code: ErrorCode, message: String) : Exception(message) {
    /**
     * A throwable without a message yields an empty string.
     */
    constructor(code: ErrorCode, error: Throwable) : this(code, error.message ?: "")

    fun to() = TapPaymentResult(code.to(), message)

    override fun toString(): String {
        return "PaymentException(code=$code, message=$message)"
    }
}

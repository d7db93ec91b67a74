/*
 * Reports whether a payment method can be used; the unavailable case carries one of four reason
 * values.
 */
package com.taptap.payment.protocol.bean

sealed class PaymentMethodAvailability {
    object Available : PaymentMethodAvailability()

    data class Unavailable(val reason: Reason) : PaymentMethodAvailability()

    enum class Reason {
        UNSUPPORTED,
        SANDBOX_NOT_SUPPORTED,
        APP_NOT_INSTALLED,
        UNAVAILABLE
    }
}

/*
 * Wraps a PaymentMethodBean as a PaymentItem, adding a mutable list index and selection flag.
 */
package com.taptap.payment.checkout.net.entity

import com.taptap.payment.protocol.bean.PaymentMethodBean

/**
 * enabled copies activated once at construction, so reassigning paymentMethod later leaves it
 * unchanged.
 */
class PaymentMethodWrapper(
    var index: Int,
    var selected: Boolean = false,
    var paymentMethod: PaymentMethodBean,
    val enabled: Boolean = paymentMethod.activated,
) : PaymentItem

/*
 * Mutable holder for the parameters of processing a payment; every field is nullable and defaults
 * to null.
 */
package com.taptap.payment.protocol.bean

import kotlinx.serialization.json.JsonElement

data class ProcessPaymentParamsBean(
    var paymentMethod: String? = null,
    var paymentMethodType: PaymentMethodBean.Type? = null,
    var paymentMethodParams: Any? = null,
    var providerParams: JsonElement? = null,
    var extra: Any? = null
)

/*
 * Data-class PaymentItem pairing a text with wrapped payment methods, empty list by default.
 */
package com.taptap.payment.checkout.net.entity

data class PaymentViewAllChannelEntity(
    private val string: String,
    val hideChannels: List<PaymentMethodWrapper> = listOf()
) : PaymentItem

/*
 * Carries an order request: the item, a quantity defaulting to one, and optional extra text.
 */
package com.taptap.payment.checkout.net.bean

data class CreateOrderRequestBean(
    val item: String,
    val quantity: Int = 1,
    val extra: String? = null,
)

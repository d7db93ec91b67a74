package com.taptap.payment.checkout.net.entity

/**
 * One row of the checkout page's list: the product, an offer, a payment method or "view all".
 */
interface PaymentItem

/*
 * Holds one offer string, empty by default, as a PaymentItem.
 */
package com.taptap.payment.checkout.net.entity

class OfferEntity(val offer: String = "") : PaymentItem

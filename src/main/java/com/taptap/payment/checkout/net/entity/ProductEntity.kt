/*
 * Product display data as a Parcelable PaymentItem, with @Parcelize generating parceling from
 * constructor properties; quantity defaults to 1.
 */
package com.taptap.payment.checkout.net.entity

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class ProductEntity(

    val name: String?,
    var summary: String?,
    val appIcon: String?,
    var formatPrice: String?,
    var originPrice: String?,
    var quantity: Int = 1,

    var productId: String? = null,

    ) : PaymentItem, Parcelable

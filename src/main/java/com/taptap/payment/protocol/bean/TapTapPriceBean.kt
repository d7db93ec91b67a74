/*
 * Models a price that kotlinx.serialization maps from snake_case JSON keys and that Android can
 * pass in a Parcel.
 */
package com.taptap.payment.protocol.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes, with zero or
 * empty-string values.
 */
@Parcelize
@Serializable
data class TapTapPriceBean(
    var fee: Int = 0,
    var tax: Int = 0,
    var amount: Long = 0,
    var currency: String = "",
    @SerialName("formatted_price")
    var formatPrice: String = "",
    @SerialName("original_price")
    var originalPrice: String = "",
    @SerialName("discount_rate")
    var discountRate: Int = 0
) : Parcelable

/*
 * Holds everything the checkout page needs for one order; Parcelize generates the Parcelable code,
 * so the whole object can travel as an Intent extra.
 */
package com.taptap.payment.checkout.api.bean

import android.os.Parcelable
import com.taptap.payment.protocol.bean.PaymentBusinessType
import com.taptap.payment.protocol.bean.TapTapGoodsDetail
import com.taptap.payment.protocol.bean.TapTapPriceBean
import kotlinx.parcelize.Parcelize

@Parcelize
public data class TapTapCheckOutParams(
    val referenceOrderId: String,
    val businessType: PaymentBusinessType,
    val merchantId: String?,
    val goodsDetail: TapTapGoodsDetail,
    val extra: String,
    val description: String,
    val totalPrice: TapTapPriceBean,
    val transactionId: String?
) : Parcelable

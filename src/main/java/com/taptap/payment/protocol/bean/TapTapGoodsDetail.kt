/*
 * Holds a goods item's name, summary, price and icon, decoded from snake_case JSON keys and
 * passable between Android components as a Parcelable.
 */
package com.taptap.payment.protocol.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys decode to null strings and an empty TapTapPriceBean.
 */
@Parcelize
@Serializable
data class TapTapGoodsDetail(
    /**
     * 	商品名称
     */
    @SerialName("goods_name")
    var name: String? = null,

    /**
     * 	商品概要
     */
    @SerialName("goods_summary")
    var summary: String? = null,

    /**
     * 	商品价格
     */
    @SerialName("goods_price")
    var price: TapTapPriceBean = TapTapPriceBean(),

    /**
     * 商品图标
     */
    @SerialName("goods_icon")
    var icon: String? = null

) : Parcelable

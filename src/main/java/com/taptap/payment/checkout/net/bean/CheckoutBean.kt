/*
 * Describes checkout data decoded with kotlinx.serialization, mapping snake_case JSON keys such as
 * goods_name and region_editable onto Kotlin properties.
 */
package com.taptap.payment.checkout.net.bean

import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.RegionBean
import com.taptap.payment.protocol.bean.TapTapGoodsDetail
import com.taptap.payment.protocol.bean.TapTapPriceBean
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes, with lastUsedMethod
 * left null and methods empty.
 */
@Serializable
data class CheckoutBean(
    @SerialName("last_used") var lastUsedMethod: PaymentMethodBean? = null,
    @SerialName("goods_name") var name: String = "",
    var price: TapTapPriceBean = TapTapPriceBean(),
    @SerialName("goods_detail") var goods: TapTapGoodsDetail = TapTapGoodsDetail(),
    var region: RegionBean = RegionBean(),
    @SerialName("region_editable") var regionEditable: Boolean = false,
    var methods: List<PaymentMethodBean> = ArrayList(),
)

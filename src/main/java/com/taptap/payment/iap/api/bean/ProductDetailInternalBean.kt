/*
 * Carries one product's type, identity, text, price and region, decoded by kotlinx.serialization
 * with defaults for absent fields.
 */
package com.taptap.payment.iap.api.bean

import com.taptap.payment.protocol.bean.TapTapPriceBean
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only regionId is renamed, to the key region_id.
 */
@Serializable
data class ProductDetailInternalBean(
    var type: String = "",
    var id: String? = null,
    var name: String? = null,
    var description: String? = null,
    var price: TapTapPriceBean = TapTapPriceBean(),
    @SerialName("region_id")
    var regionId: String? = null,
)

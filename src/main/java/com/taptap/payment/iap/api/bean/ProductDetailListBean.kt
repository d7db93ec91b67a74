package com.taptap.payment.iap.api.bean

import com.taptap.payment.protocol.bean.AppInfoBean
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 商品详情 服务端数据
 */
@Serializable
data class ProductDetailListBean(var list: List<ProductDetailInternalBean> = emptyList(),
                                 @SerialName("unavailable_product_ids")
                                 var unavailableProductIds: List<String>? = null,
                                 @SerialName("app") var appInfo: AppInfoBean? = null
)

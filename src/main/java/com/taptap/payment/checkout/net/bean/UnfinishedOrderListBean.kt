package com.taptap.payment.checkout.net.bean

import com.taptap.payment.protocol.bean.PurchaseInternalBean
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The data of GET /order/v1/unfinished-list.
 */
@Serializable
data class UnfinishedOrderListBean(
    @SerialName("list") var unfinishedPurchaseList: List<PurchaseInternalBean>? = null
)

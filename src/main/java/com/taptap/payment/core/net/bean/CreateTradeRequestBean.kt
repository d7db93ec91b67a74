/*
 * Carries the fields sent to create a trade, either set directly or assembled from pay info plus
 * creation parameters.
 */
package com.taptap.payment.core.net.bean

import com.taptap.payment.core.api.bean.TapTapPayInfoBean
import com.taptap.payment.protocol.bean.PaymentBusinessType
import com.taptap.payment.protocol.bean.TapTapPriceBean
import com.taptap.payment.protocol.bean.TradeCreationParams

data class CreateTradeRequestBean(
    val merchantId: String?,
    val referenceOrderId: String,
    val type: PaymentBusinessType,
    val method: String,
    val methodType: String,
    val methodHash: String? = null,
    val price: TapTapPriceBean,
    val deviceData: String? = null,
    val description: String? = null,
    val extra: String? = null,
    val paramsReturnUrl: String? = null
) {
    /**
     * Copies the merchant, order, method, price and text fields from payInfo, storing methodType
     * as its name string, while deviceData and the return URL come from createParams.
     */
    constructor(payInfo: TapTapPayInfoBean, createParams: TradeCreationParams) : this(
        payInfo.merchantId,
        payInfo.referenceOrderId,
        payInfo.type,
        payInfo.method,
        payInfo.methodType.name,
        payInfo.methodHash,
        payInfo.price,
        createParams.deviceData,
        payInfo.description,
        payInfo.extra,
        createParams.returnUrl
    )
}

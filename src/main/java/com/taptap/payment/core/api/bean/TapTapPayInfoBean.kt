/*
 * Bundles what is needed to start one payment. Checkout requests reach it through
 * TapTapCheckoutInfoBean.toPayInfo, which fills in the method type.
 */
package com.taptap.payment.core.api.bean

import android.app.Activity
import com.taptap.payment.protocol.bean.PaymentBusinessType
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.TapTapPriceBean

data class TapTapPayInfoBean(
    val activity: Activity,
    val merchantId: String? = null,

    val referenceOrderId: String,
    val type: PaymentBusinessType,
    val method: String,
    val methodType: PaymentMethodBean.Type,
    val methodHash: String?,
    val methodParams: Any?,
    val price: TapTapPriceBean,
    val description: String?,
    val extra: String?
)

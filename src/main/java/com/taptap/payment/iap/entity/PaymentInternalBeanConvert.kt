package com.taptap.payment.iap.entity

import com.taptap.payment.iap.api.bean.ProductDetailInternalBean
import com.taptap.payment.iap.api.bean.ProductDetails
import com.taptap.payment.iap.api.bean.Purchase
import com.taptap.payment.protocol.bean.PurchaseInternalBean

/**
 * icon is passed through unchanged, including null.
 */
internal fun ProductDetailInternalBean.toApiBean(icon: String?): ProductDetails {
    return ProductDetails(
        type,
        id,
        name,
        ProductDetails.OneTimePurchaseOfferDetails(
            price.formatPrice,
            price.amount,
            price.currency
        ),
        description,
        regionId,
        icon
    )
}

/**
 * PAID and COMPLETED give state 1; only COMPLETED sets the last flag. Every other state gives 0.
 */
internal fun PurchaseInternalBean.toApiBean(): Purchase {
    return Purchase(
        obfuscatedAccountId,
        id,
        // 1 when paid, otherwise 0
        if (state == PurchaseInternalBean.State.PAID || state == PurchaseInternalBean.State.COMPLETED) {
            1
        } else {
            0
        },
        itemId,
        quantity,
        orderToken,
        purchaseToken,
        purchaseTime,
        state == PurchaseInternalBean.State.COMPLETED
    )
}

/*
 * Converts internal product and purchase beans into the public API types by passing fields
 * positionally to the API constructors, so argument order must match each constructor.
 */
package com.taptap.payment.iap.entity

import com.taptap.payment.iap.api.bean.ProductDetailInternalBean
import com.taptap.payment.iap.api.bean.ProductDetails
import com.taptap.payment.iap.api.bean.Purchase
import com.taptap.payment.protocol.bean.PurchaseInternalBean

/**
 * icon is passed through unchanged, including null.
 */
internal fun ProductDetailInternalBean.toApiBean(icon: String?): ProductDetails {
    // The nested price object is flattened into a one-time purchase offer that holds the formatted
    // price, amount and currency.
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
 * PAID and COMPLETED give PURCHASED; only COMPLETED sets the last flag. Every other state gives
 * UNSPECIFIED_STATE.
 */
internal fun PurchaseInternalBean.toApiBean(): Purchase {
    return Purchase(
        obfuscatedAccountId,
        id,
        if (state == PurchaseInternalBean.State.PAID || state == PurchaseInternalBean.State.COMPLETED) {
            // For example, a PAID purchase lands here as PURCHASED, yet its final flag stays false
            // until the state becomes COMPLETED.
            Purchase.PurchaseState.PURCHASED
        } else {
            Purchase.PurchaseState.UNSPECIFIED_STATE
        },
        itemId,
        quantity,
        orderToken,
        purchaseToken,
        purchaseTime,
        state == PurchaseInternalBean.State.COMPLETED
    )
}

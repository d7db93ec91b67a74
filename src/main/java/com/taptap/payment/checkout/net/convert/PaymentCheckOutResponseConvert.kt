package com.taptap.payment.checkout.net.convert

import com.taptap.payment.checkout.net.bean.CheckoutBean
import com.taptap.payment.checkout.net.entity.OfferEntity
import com.taptap.payment.checkout.net.entity.PaymentItem
import com.taptap.payment.checkout.net.entity.PaymentMethodWrapper
import com.taptap.payment.checkout.net.entity.ProductEntity

/**
 * Turns the checkout answer into the page's rows: the product, the offer when there is a discount,
 * then one row per method. The last used method is selected, else the first activated one.
 */
object PaymentCheckOutResponseConvert {
    fun convert(bean: CheckoutBean): List<PaymentItem> {
        val items = mutableListOf<PaymentItem>()
        val discounted = bean.price.discountRate != 0
        items.add(
            ProductEntity(
                name = bean.goods.name ?: bean.name,
                summary = bean.goods.summary,
                appIcon = bean.goods.icon,
                formatPrice = bean.price.formatPrice,
                originPrice = if (discounted) bean.price.originalPrice else null,
            )
        )
        if (discounted) {
            items.add(OfferEntity(bean.price.discountRate.toString()))
        }
        val lastUsed = bean.methods.indexOfFirst {
            it.activated && it.method == bean.lastUsedMethod?.method && it.provider == bean.lastUsedMethod?.provider
        }
        val selected = if (lastUsed >= 0) lastUsed else bean.methods.indexOfFirst { it.activated }
        bean.methods.forEachIndexed { index, method ->
            items.add(PaymentMethodWrapper(index = index, selected = index == selected, paymentMethod = method))
        }
        return items
    }
}

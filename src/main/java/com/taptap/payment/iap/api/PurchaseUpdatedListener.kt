package com.taptap.payment.iap.api

import com.taptap.payment.iap.api.bean.Purchase
import com.taptap.payment.protocol.bean.TapPaymentResult

/**
 * 购买异步完成回调
 */
interface PurchaseUpdatedListener {
    /**
     * 购买完成后，通过此回调将购物结果通知调用方
     *
     * @param billingResult 购买结果
     * @param purchase      购买订单
     */
    fun onPurchaseUpdated(billingResult: TapPaymentResult, purchase: Purchase?)
}

package com.taptap.payment.iap.api

import com.taptap.payment.iap.api.bean.Purchase
import com.taptap.payment.protocol.bean.TapPaymentResult

/**
 * 消耗品相关订单处理回调
 */
interface FinishPurchaseResponseListener {
    /**
     * 返回被处理的订单
     * 客户端需同时检查 billingResult 的状态来确认处理结果
     *
     * @param billingResult 本次操作的结果
     * @param purchase      被处理的订单
     */
    fun onFinishPurchaseResponse(billingResult: TapPaymentResult, purchase: Purchase?)
}

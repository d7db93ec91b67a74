package com.taptap.payment.iap.api

import com.taptap.payment.iap.api.bean.Purchase
import com.taptap.payment.protocol.bean.TapPaymentResult

/**
 * 待处理的 Purchase 查询回调
 */
interface PurchasesResponseListener {
    /**
     * @param billingResult 查询结果
     * @param list 待处理的 Purchase 列表
     */
    fun onQueryPurchasesResponse(billingResult: TapPaymentResult, list: List<Purchase>?)
}

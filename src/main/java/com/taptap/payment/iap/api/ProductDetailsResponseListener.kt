package com.taptap.payment.iap.api

import com.taptap.payment.iap.api.bean.ProductDetails
import com.taptap.payment.protocol.bean.TapPaymentResult

/**
 * 产品信息异步获取回调
 */
interface ProductDetailsResponseListener {
    /**
     * 通过此接口将已完成的异步获取的产品信息通知调用方
     *
     * @param billingResult 产品信息获取结果
     * @param goods         状态为 OK 的已登记产品的信息列表
     * @param unfetchedIds  商品id信息异常或无法识别状态的商品id
     */
    fun onProductDetailsResponse(
        billingResult: TapPaymentResult,
        goods: List<ProductDetails>?,
        unfetchedIds: List<String>?
    )
}

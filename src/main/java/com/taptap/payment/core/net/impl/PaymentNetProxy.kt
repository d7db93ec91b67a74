/*
 * Routes each payment network call of IPaymentNetExternal through one process-wide singleton to a
 * delegate supplied at runtime. Each override forwards its arguments unchanged and returns the
 * delegate's Result as is, adding no retry, caching or error mapping. init must run before the
 * first call.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.net.IPaymentNetExternal
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.bean.CreateTradeResponseBean
import com.taptap.payment.core.net.bean.PaymentConfigBean
import com.taptap.payment.core.net.bean.QueryPayInfoResponseBean
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapTransaction

internal object PaymentNetProxy : IPaymentNetExternal {

    /**
     * Until init assigns it, reading this lateinit field throws
     * UninitializedPropertyAccessException, so any earlier call fails.
     */
    private lateinit var paymentNetInstance: IPaymentNetExternal


    override suspend fun queryPayInfo(bean: TapTapQueryInfoRequestBean): Result<QueryPayInfoResponseBean> {
        return paymentNetInstance.queryPayInfo(bean)
    }

    override suspend fun createTrade(bean: CreateTradeRequestBean): Result<CreateTradeResponseBean> {
        return paymentNetInstance.createTrade(bean)
    }

    override suspend fun getPaymentConfig(): Result<PaymentConfigBean> {
        return paymentNetInstance.getPaymentConfig()
    }

    override suspend fun authorize(
        transactionId: String, paramsNonce: String
    ): Result<TapTapTransaction> {
        return paymentNetInstance.authorize(transactionId, paramsNonce)
    }

    override suspend fun cancel(
        merchantId: String?, transactionId: String?, referenceOrderId: String?
    ): Result<TapTapTransaction> {
        // The three identifiers are nullable and passed on untouched, so the delegate decides
        // which combination identifies the order.
        return paymentNetInstance.cancel(merchantId, transactionId, referenceOrderId)
    }

    override suspend fun confirmPaid(
        merchantId: String?, transactionId: String?, referenceOrderId: String?, timeout: Long
    ): Result<TapTapTransaction> {
        // The timeout is forwarded as given; only the delegate interprets its unit and how it
        // bounds the wait.
        return paymentNetInstance.confirmPaid(merchantId, transactionId, referenceOrderId, timeout)
    }

    override suspend fun refund(
        merchantId: String?, transactionId: String?, referenceOrderId: String?
    ): Result<TapTapTransaction> {
        return paymentNetInstance.refund(merchantId, transactionId, referenceOrderId)
    }

    override suspend fun getProviderParams(): Result<ProviderParamsListBean> {
        return paymentNetInstance.getProviderParams()
    }

    /**
     * A later call replaces the delegate for every subsequent request, with no synchronization on
     * the assignment.
     */
    internal fun init(paymentNetInstance: IPaymentNetExternal) {
        this.paymentNetInstance = paymentNetInstance
    }
}

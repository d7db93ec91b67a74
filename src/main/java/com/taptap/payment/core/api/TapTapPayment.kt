/*
 * Public entry point of the payment core. `init` installs the network layer in `PaymentNetProxy`
 * and then sets up `PaymentManager` with a context. The other methods depend on both, so `init`
 * must run first. `registerPayment` and `isPaymentMethodSupported` pass straight through to
 * `PaymentManager`. `pay` runs a config refresh and then the purchase on a background coroutine.
 * The confirm and cancel calls send transaction data through the network proxy and repackage its
 * result.
 */
package com.taptap.payment.core.api

import android.app.Activity
import android.content.Context

import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.net.IPaymentNetExternal
import com.taptap.payment.core.net.impl.PaymentNetProxy
import com.taptap.payment.core.payments.PaymentManager
import com.taptap.payment.core.utils.paymentScope
import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.bean.PaymentMethodAvailability

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object TapTapPayment {

    /**
     * Internal, so only code inside this module can wire in the network implementation.
     */
    internal fun init(context: Context, paymentNetInstance: IPaymentNetExternal) {
        PaymentNetProxy.init(paymentNetInstance)
        PaymentManager.init(context)
    }

    fun registerPayment(payment: IPayment) {
        PaymentManager.registerPayment(payment)
    }

    fun isPaymentMethodSupported(method: String): Boolean {
        val availability = PaymentManager.checkPaymentMethodAvailability(method)
        // Returns false only for `Unavailable` with reason `UNSUPPORTED`. An `Unavailable` result
        // with any other reason still counts as supported, and every other state gives true. The
        // smart cast lets `reason` be read once the left side is false.
        return availability !is PaymentMethodAvailability.Unavailable ||
            availability.reason != PaymentMethodAvailability.Reason.UNSUPPORTED
    }

    /**
     * 发起支付。<br/>
     * @param activity Activity<br/>
     * @param queryInfoRequestBean 包含所需支付的商品信息<br/>
     * @param listener 支付结果回调<br/>
     */
    fun pay(
        activity: Activity, queryInfoRequestBean: TapTapQueryInfoRequestBean, listener: TapTapPaymentListener
    ) {
        // Returns at once; the outcome reaches the caller only through `listener`. The refresh
        // finishes before `pay` starts because both run in the same coroutine.
        paymentScope.launch(Dispatchers.IO) {
            PaymentManager.refreshConfig()
            PaymentManager.pay(activity, queryInfoRequestBean, listener)
        }
    }

    /**
     * 确认支付。<br/>
     * @param orderId 支付返回的 orderId<br/>
     * @param transactionId 支付返回的 transactionId<br/>
     * @param receipt 支付返回的 receipt<br/>
     * @return 调用成功时：返回Result.success(true)；调用失败时：返回Result.failure(e)
     */
    suspend fun confirmTransaction(
        orderId: String?, transactionId: String?, receipt: String?
    ): Result<Boolean> {
        var errorRequest: Throwable? = null
        var success = false
        // Suspends until the network call completes.
        val resultConfirmPaid = PaymentNetProxy.confirmPaid(orderId, transactionId, receipt)
        val exception = resultConfirmPaid.exceptionOrNull()
        if (exception != null) {
            errorRequest = exception
        }
        if (resultConfirmPaid.isSuccess) {
            success = true
        }
        // A `Result` with no exception is a success, so this returns either the request's error or
        // `success(true)`.
        return errorRequest?.let { Result.failure(it) } ?: Result.success(success)
    }

    /**
     * 取消支付。<br/>
     * @param orderId 支付返回的 orderId<br/>
     * @param transactionId 支付返回的 transactionId<br/>
     * @param receipt 支付返回的 receipt<br/>
     * @return 调用成功时：返回Result.success(true)；调用失败时：返回Result.failure(e)
     */
    suspend fun cancelTransaction(
        orderId: String?, transactionId: String?, receipt: String?
    ): Result<Boolean> {
        var errorRequest: Throwable? = null
        var success = false
        // Same handling as `confirmTransaction`, but through the proxy's cancel request.
        val resultCancelPaid = PaymentNetProxy.cancel(orderId, transactionId, receipt)
        val exception = resultCancelPaid.exceptionOrNull()
        if (exception != null) {
            errorRequest = exception
        }
        if (resultCancelPaid.isSuccess) {
            success = true
        }
        return errorRequest?.let { Result.failure(it) } ?: Result.success(success)
    }

}

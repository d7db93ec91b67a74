package com.taptap.payment.protocol

import android.app.Activity
import com.taptap.payment.protocol.bean.PaymentMethodAvailability
import com.taptap.payment.protocol.bean.ProcessPaymentParamsBean
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.bean.TradeCreationParams
import com.taptap.sdk.servicemanager.ServiceManager

/**
 * A payment provider, registered by its [provider] name.
 */
interface IPayment : ServiceManager.Service {
    val provider: String

    fun checkPaymentMethodAvailability(method: String): PaymentMethodAvailability =
        PaymentMethodAvailability.Available

    suspend fun getTradeCreationParams(): TradeCreationParams

    /** Called before each payment. */
    fun preparePayment() {}

    suspend fun processPayment(
        transaction: TapTapTransaction,
        params: ProcessPaymentParamsBean
    ): Result<TapTapTransaction>

    /** Called with the activity that will start payments. */
    fun register(activity: Activity)

    /** The provider's parameters from the server. */
    fun setParams(params: ProviderParamsListBean.ProviderParamsBean.Params) {}
}

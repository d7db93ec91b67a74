/*
 * Runs the purchase flow of a checkout pay page as a small state machine. pay starts one
 * TapTapPayment request from the Init state. Its listener callbacks, confirm and the failure
 * helper each write the result into savePurchaseStatus and then publish it on
 * purchaseStateChangeEvent for the page to collect. confirm settles a given transaction through
 * ConfirmPaymentManager. startCountDown separately flips delayFinish after a delay, and Factory
 * passes the checkout parameters into the constructor.
 */
package com.taptap.payment.checkout.page.pay

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.checkout.impl.ConfirmPaymentManager
import com.taptap.payment.checkout.net.entity.PurchaseStatusEnum
import com.taptap.payment.checkout.track.CheckOutTechnologyTrack
import com.taptap.payment.core.api.TapTapPayment
import com.taptap.payment.core.api.TapTapPaymentListener
import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.OtherException
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.TapLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class PayPageViewModel(
    val checkOutParams: TapTapCheckOutParams?
) :
    ViewModel() {
    private val confirmPaymentManager = ConfirmPaymentManager()
    /**
     * Latest purchase state and the only place it survives between emissions; pay proceeds only
     * while it is Init, so after any other status is set, later pay calls do nothing.
     */
    var savePurchaseStatus: PurchaseStatusEnum = PurchaseStatusEnum.Init
    var delayFinish = MutableStateFlow(false)
    /**
     * With no replay and one extra slot dropping the oldest, tryEmit never suspends or fails; a
     * status emitted while nothing collects is lost, and a slow collector may skip intermediate
     * states such as PurchaseProcessing.
     */
    var purchaseStateChangeEvent: MutableSharedFlow<PurchaseStatusEnum> =
        MutableSharedFlow(
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
            extraBufferCapacity = 1
        )

    /**
     * Any throwable that is not already a PaymentException is wrapped as a NETWORK_ERROR
     * OtherException, using an empty message when the throwable has none.
     */
    private fun handelFailedStatus(it: Throwable, paySelect: PaymentMethodBean) {
        val paymentException = if (it is PaymentException) it else OtherException(
            ErrorCode.NETWORK_ERROR,
            it.message ?: "",
        )
        savePurchaseStatus = PurchaseStatusEnum.PurchaseError(paymentException, paySelect)
        purchaseStateChangeEvent.tryEmit(savePurchaseStatus)
    }

    internal fun handelSucceedStatus(it: TapTapTransaction, paySelect: PaymentMethodBean) {
        savePurchaseStatus = PurchaseStatusEnum.PurchaseSucceed(it, paySelect)
        purchaseStateChangeEvent.tryEmit(savePurchaseStatus)
    }

    fun confirm(
        context: Context,
        transaction: TapTapTransaction?,
        paymentMethod: PaymentMethodBean
    ) {
        // A null transaction fails at once with PAYMENT_FAILED and launches no coroutine.
        if (transaction == null) {
            handelFailedStatus(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    "Transaction is empty"
                ), paymentMethod
            )
            return
        }
        viewModelScope.launch {
            val confirmPaid = confirmPaymentManager.confirmPaid(
                context,
                ConfirmPaymentManager.Params(
                    transaction.referenceOrderId,
                    paymentMethod,
                    transaction.transactionId,
                    checkOutParams?.merchantId
                ),
            )
            // Three outcomes: a failed Result reports its own exception, a successful false
            // becomes "Confirm payment failed", and only a successful true marks the purchase as
            // succeeded.
            confirmPaid.exceptionOrNull()?.let {
                handelFailedStatus(it, paymentMethod)
            }
            confirmPaid.onSuccess {
                if (it) {
                    handelSucceedStatus(transaction, paymentMethod)
                } else {
                    handelFailedStatus(
                        PaymentException(
                            ErrorCode.PAYMENT_FAILED,
                            "Confirm payment failed"
                        ), paymentMethod
                    )
                }
            }
        }
    }

    fun pay(
        activity: Activity,
        paymentMethod: PaymentMethodBean?
    ) {
        // Guards against double submission: a repeated tap while processing, confirming or
        // finished is ignored.
        if (savePurchaseStatus !is PurchaseStatusEnum.Init) {
            return
        }
        // A null method or an empty method string is an immediate error; the stored PurchaseError
        // keeps the method even when it is null.
        if (paymentMethod == null || TextUtils.isEmpty(paymentMethod.method)) {
            savePurchaseStatus = PurchaseStatusEnum.PurchaseError(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    "Payment method is empty"
                ), paymentMethod
            )
            purchaseStateChangeEvent.tryEmit(savePurchaseStatus)
        } else {
            // On Main, tracking is tagged with the method and provider before the status moves to
            // Processing and the payment request starts.
            viewModelScope.launch(Dispatchers.Main) {
                CheckOutTechnologyTrack.SessionDuration.setMethod(paymentMethod.method)
                CheckOutTechnologyTrack.SessionDuration.setProvider(paymentMethod.provider)
                savePurchaseStatus = PurchaseStatusEnum.PurchaseProcessing
                purchaseStateChangeEvent.tryEmit(PurchaseStatusEnum.PurchaseProcessing)
                TapTapPayment.pay(activity, TapTapQueryInfoRequestBean(
                    checkOutParams?.transactionId ?: "",
                    paymentMethod.method,
                    paymentMethod.type,
                    paymentMethod.methodHash,
                    paymentMethod.stripeNewCardParams,
                ), object : TapTapPaymentListener {
                    override fun onSuccess(transaction: TapTapTransaction) {
                        handelSucceedStatus(transaction, paymentMethod)
                    }

                    override fun onFailure(transaction: TapTapTransaction?, e: PaymentException) {
                        // Only PAYMENT_CANCEL ends in PurchaseError; any other failure code
                        // becomes PurchaseConfirming with the possibly null transaction, leaving
                        // the final result open.
                        savePurchaseStatus = when (e.code) {
                            ErrorCode.PAYMENT_CANCEL -> {
                                PurchaseStatusEnum.PurchaseError(e, paymentMethod)
                            }
                            else -> {
                                PurchaseStatusEnum.PurchaseConfirming(transaction, paymentMethod)
                            }
                        }
                        purchaseStateChangeEvent.tryEmit(savePurchaseStatus)
                    }

                    // onCreated and onProcess only log and leave the purchase status unchanged.
                    override fun onCreated(transaction: TapTapTransaction) {
                        TapLogger.logd(logTag, "onCreated: $transaction")
                    }

                    override fun onProcess(transaction: TapTapTransaction) {
                        TapLogger.logd(logTag, "onProcess: $transaction")
                    }
                })
            }
        }
    }

    /**
     * Each call launches its own timer on IO that sets delayFinish to true after delayTime
     * milliseconds; nothing here resets it, and viewModelScope cancels pending timers when the
     * ViewModel is cleared.
     */
    fun startCountDown(delayTime: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            delay(delayTime)
            delayFinish.value = true
        }
    }

    class Factory(private val checkOutParams: TapTapCheckOutParams?) :
        ViewModelProvider.NewInstanceFactory() {
        /**
         * modelClass is ignored and a PayPageViewModel is always built, so the unchecked cast
         * holds only when this factory is asked for that class.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return PayPageViewModel(checkOutParams) as T
        }
    }

    companion object {
        private const val logTag = "PayPageViewModel"
    }

}

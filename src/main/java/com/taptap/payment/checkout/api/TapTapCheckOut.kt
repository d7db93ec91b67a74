/*
 * Builds and launches a checkout session. The Builder returns an instance only after the checkout
 * starter reports initialization and params have been set; otherwise it logs an error and returns
 * null. open records start events in two trackers and installs an internal callback that maps each
 * CheckoutResult variant to a TapPaymentResult for the caller's listener. It then starts
 * PaymentActivity with the params as the "checkout_params" extra. Every outcome closes the session
 * timing with a code and message before the listener is called. The callback is installed before
 * the activity launch, so it is already set when the payment page runs.
 */
package com.taptap.payment.checkout.api

import android.app.Activity
import android.content.Intent
import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.checkout.impl.CheckoutResult
import com.taptap.payment.checkout.impl.TapCheckoutResultInternalCallback
import com.taptap.payment.checkout.impl.setTapCheckoutResultCallback
import com.taptap.payment.checkout.initializer.TapCheckoutStarter
import com.taptap.payment.checkout.page.PaymentActivity
import com.taptap.payment.checkout.track.CheckOutBusinessTrack
import com.taptap.payment.checkout.track.CheckOutTechnologyTrack
import com.taptap.payment.checkout.track.CheckOutTechnologyTrack.SessionDuration
import com.taptap.payment.protocol.bean.TapPaymentResponseCode
import com.taptap.payment.protocol.bean.TapPaymentResult
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.exception.TapSdkNotInitializedException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

public class TapTapCheckOut private constructor(private val checkOutParams: TapTapCheckOutParams) {

    /**
     * Collects params; calling build without params yields null rather than throwing.
     */
    public class Builder {
        private var checkOutParams: TapTapCheckOutParams? = null

        public fun params(checkOutParams: TapTapCheckOutParams): Builder = apply {
            this.checkOutParams = checkOutParams
        }

        public fun build(): TapTapCheckOut? {
            // This check runs first, so an uninitialized SDK reports that error even when params
            // are also missing.
            if (!TapCheckoutStarter.hasInited()) {
                val msg = "TapTapCheckOut not init"
                TapLogger.loge(TAG, msg, TapSdkNotInitializedException(msg))
                return null
            }
            if (checkOutParams == null) {
                val msg = "checkOutParams is null"
                TapLogger.loge(TAG, msg, IllegalArgumentException(msg))
                return null
            }
            // The null check above proves this is non-null; !! is needed because a mutable
            // property cannot be smart-cast.
            return TapTapCheckOut(checkOutParams!!)
        }
    }

    public fun open(activity: Activity, listener: TapCheckResultCallback) {
        CheckOutBusinessTrack.paymentStart(checkOutParams.referenceOrderId, checkOutParams.businessType)
        CheckOutTechnologyTrack.paymentStart(checkOutParams.referenceOrderId, checkOutParams.businessType)
        setTapCheckoutResultCallback(object : TapCheckoutResultInternalCallback {
            override fun onResult(checkoutResult: CheckoutResult) {
                // Cancel and Failed carry no transaction, so the listener gets null for it; only
                // Succeed passes one through.
                when (checkoutResult) {
                    is CheckoutResult.Cancel -> {
                        SessionDuration.sessionEndTime("USER_CANCELED", "User canceled")
                        listener.onCheckResultUpdated(
                            TapPaymentResult(TapPaymentResponseCode.USER_CANCELED), null
                        )
                    }
                    is CheckoutResult.Failed -> {
                        // Failed keeps its own response code and debug message: the code's name
                        // goes to the timing record, and "error: " followed by the debug message
                        // is its text.
                        SessionDuration.sessionEndTime(checkoutResult.tapPaymentResponseCode.name, "error: ${checkoutResult.debugMessage}")
                        listener.onCheckResultUpdated(
                            TapPaymentResult(
                                checkoutResult.tapPaymentResponseCode,
                                checkoutResult.debugMessage
                            ), null
                        )
                    }
                    is CheckoutResult.Succeed -> {
                        SessionDuration.sessionEndTime("OK", "success")
                        listener.onCheckResultUpdated(TapPaymentResult(TapPaymentResponseCode.OK), checkoutResult.tapTapTransaction)
                    }
                }
            }

        })
        val intent = Intent(activity, PaymentActivity::class.java)
        intent.putExtra("checkout_params", checkOutParams)
        // MainScope dispatches the start onto the main thread, so open returns before the activity
        // is started, even when it is called on the main thread.
        MainScope().launch {
            activity.startActivity(intent)
        }
    }

    private companion object {
        const val TAG = "TapTapCheckOut"
    }
}

/*
 * Adds a `pay` overload that checks login first. A logged-in user goes straight to a background
 * config refresh and payment. Otherwise the login UI opens, and only a successful login continues
 * into that same refresh-and-pay sequence. A failed or cancelled login is reported as `NOT_LOGIN`
 * with a null transaction.
 */
package com.taptap.payment.core.api

import com.taptap.payment.core.api.bean.TapTapPayInfoBean
import com.taptap.payment.core.payments.PaymentManager
import com.taptap.payment.core.utils.paymentScope
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.utils.TapPaymentLoginUtils
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 发起支付。会检测当前用户是否已经登录再决定是否需要拉起登录 UI<br/>
 * @param payInfo 包含所需支付的商品信息<br/>
 * @param listener 支付结果回调<br/>
 */
fun TapTapPayment.pay(payInfo: TapTapPayInfoBean, listener: TapTapPaymentListener) {
    // Login state is checked synchronously on the caller's thread before anything is launched.
    if (!TapPaymentLoginUtils.hasLogin()) {
        val callback = object : TapTapCallback<String> {
            // If login fails or is cancelled, the payment ends with NOT_LOGIN.
            override fun onFail(exception: TapTapException) {
                exception.printStackTrace()
                listener.onFailure(null, PaymentException(ErrorCode.NOT_LOGIN, exception))
            }

            override fun onCancel() {
                // Cancellation carries only a message, with no underlying exception.
                listener.onFailure(null, PaymentException(ErrorCode.NOT_LOGIN, "User login cancel"))
            }

            override fun onSuccess(result: String) {
                // The login result string is ignored; only success matters before the
                // refresh-and-pay sequence starts.
                paymentScope.launch(Dispatchers.IO) {
                    PaymentManager.refreshConfig()
                    PaymentManager.pay(payInfo, listener)
                }
            }
        }
        // The login UI is started from the activity carried in `payInfo`.
        TapPaymentLoginUtils.login(payInfo.activity, callback)
    } else {
        paymentScope.launch(Dispatchers.IO) {
            PaymentManager.refreshConfig()
            PaymentManager.pay(payInfo, listener)
        }
    }
}

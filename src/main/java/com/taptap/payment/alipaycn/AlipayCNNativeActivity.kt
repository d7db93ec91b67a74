/*
 * Takes the order string from the intent extra order_app_pay_order_info and reports to
 * alipayCNResultCallback before finishing: a PaymentException, or null when the status counts as
 * no error.
 */
package com.taptap.payment.alipaycn

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.alipay.sdk.app.PayTask
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.track.ITapPayTechTrack
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import kotlin.concurrent.thread
import com.taptap.payment.protocol.R as BaseR

/**
 * Pays an Alipay app order with the Alipay SDK. payV2 blocks, so it runs on a worker thread; its
 * resultStatus maps as in AlipayCNWebActivity and the result goes back on the main thread.
 */
internal class AlipayCNNativeActivity : Activity() {
    private val techTrack by ServiceManagerComponent.injectOrNull<ITapPayTechTrack>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No content view is set here, so the window is made transparent over whatever lies
        // beneath.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A missing extra gives null, which is passed to payV2 unchanged.
        val orderInfo = intent.getStringExtra("order_app_pay_order_info")
        thread(name = "alipay-cn-pay") {
            val result = try {
                PayTask(this).payV2(orderInfo, true)
            } catch (e: Exception) {
                // A throw leaves result null, so payResult gets a null status and takes the else
                // branch, which calls setPaymentDurationEndType again with alipay_cn_pay_failed.
                techTrack?.setPaymentDurationEndType("alipay_cn_pay_throw_error", e.message ?: "")
                null
            }
            // The callback and finish must run on the main thread, not on the worker that waited
            // on payV2.
            runOnUiThread { payResult(result?.get("resultStatus"), result?.get("memo")) }
        }
    }

    private fun payResult(resultStatus: String?, memo: String?) {
        // 6001 is a cancel; 8000, 9000 and 6004 give a null result (no error); 6002 is a network
        // error; anything else, null included, is PAYMENT_FAILED. For example, status 4000 with
        // memo "x" gives PAYMENT_FAILED with message "x", and a null memo falls back to the
        // default failure text.
        val result = when (resultStatus) {
            "6001" -> {
                techTrack?.setPaymentDurationEndType("alipay_cn_pay_cancel", memo ?: "")
                PaymentException(ErrorCode.PAYMENT_CANCEL, getString(BaseR.string.page_purchase_on_payment_canceled))
            }
            "8000", "9000", "6004" -> null
            "6002" -> {
                techTrack?.setPaymentDurationEndType("alipay_cn_pay_failed", memo ?: "")
                PaymentException(ErrorCode.NETWORK_ERROR, getString(BaseR.string.page_purchase_on_network_error))
            }
            else -> {
                techTrack?.setPaymentDurationEndType("alipay_cn_pay_failed", memo ?: "")
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    memo ?: getString(BaseR.string.page_purchase_on_payment_failed)
                )
            }
        }
        // With no callback set the result is dropped, but the activity still finishes.
        alipayCNResultCallback?.onResult(result)
        finish()
    }
}

/*
 * Represents a checkout outcome as a parcelable success with its transaction, a cancellation, or a
 * failure with a response code.
 */
package com.taptap.payment.checkout.impl

import android.os.Parcelable
import com.taptap.payment.protocol.bean.TapPaymentResponseCode
import com.taptap.payment.protocol.bean.TapTapTransaction
import kotlinx.parcelize.Parcelize

@Parcelize
sealed class CheckoutResult private constructor(var extra: String = "") : Parcelable {

    @Parcelize
    class Succeed(val tapTapTransaction: TapTapTransaction) : CheckoutResult(), Parcelable

    @Parcelize
    class Cancel : CheckoutResult(), Parcelable

    @Parcelize
    class Failed(val tapPaymentResponseCode: TapPaymentResponseCode, val debugMessage: String?) : CheckoutResult(), Parcelable
}

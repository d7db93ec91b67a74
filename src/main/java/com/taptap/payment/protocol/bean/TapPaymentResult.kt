/*
 * Parcelable pairing of a response code with an optional debug message.
 */
package com.taptap.payment.protocol.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TapPaymentResult(
    val responseCode: TapPaymentResponseCode,
    val debugMessage: String? = null
) : Parcelable {
    override fun toString(): String {
        // Every code prints in this form, e.g. Error(code=OK, message=null).
        return "Error(code=$responseCode, message=$debugMessage)"
    }
}

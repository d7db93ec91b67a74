/*
 * Contract for turning a message into explanatory text, identified by name().
 */
package com.taptap.payment.protocol.error

import android.content.Context

interface IPaymentErrorConvert {

    fun name(): String

    fun explain(context: Context?, message: String): String
}

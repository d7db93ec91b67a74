package com.taptap.payment.core.exception

import android.content.Context
import com.taptap.payment.core.R
import com.taptap.payment.protocol.error.IPaymentErrorConvert

/**
 * Turns the error code a generic provider sends into the text shown to the user; without a context
 * the code itself is the text.
 */
object GenericErrorConvert : IPaymentErrorConvert {
    override fun name(): String = "generic"

    override fun explain(context: Context?, message: String): String {
        return context?.getString(R.string.payment_generic_provider_error, message) ?: message
    }
}

package com.taptap.payment.checkout.impl

/**
 * Receives the result that PaymentActivity hands on; TapTapCheckOut.open sets it before the page
 * starts.
 */
internal interface TapCheckoutResultInternalCallback {
    fun onResult(result: CheckoutResult)
}

internal var tapCheckoutResultCallback: TapCheckoutResultInternalCallback? = null
    private set

internal fun setTapCheckoutResultCallback(callback: TapCheckoutResultInternalCallback?) {
    tapCheckoutResultCallback = callback
}

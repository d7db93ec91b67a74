/*
 * Carries checkout results from the activity's event handlers to its collector, which outlives
 * configuration changes because it lives in a ViewModel.
 */
package com.taptap.payment.checkout.page

import androidx.lifecycle.ViewModel
import com.taptap.payment.checkout.impl.CheckoutResult
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

internal class PaymentActivityViewModel : ViewModel() {

    /**
     * No replay and one buffered slot with DROP_OLDEST mean tryEmit never suspends, and a late
     * subscriber sees no earlier result.
     */
    private val _checkoutResultFlow = MutableSharedFlow<CheckoutResult>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val checkoutResultFlow: SharedFlow<CheckoutResult> = _checkoutResultFlow

    /**
     * With DROP_OLDEST, tryEmit always returns true.
     */
    fun sendCheckoutResult(paymentResult: CheckoutResult): Boolean {
        return _checkoutResultFlow.tryEmit(paymentResult)
    }

    var orientation: Int? = null
}

/*
 * Closeable coroutine scope over a given context; init assigns the shared paymentScope on the IO
 * dispatcher with a SupervisorJob, so one failed child leaves its siblings running.
 */
package com.taptap.payment.core.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.io.Closeable
import kotlin.coroutines.CoroutineContext

class PaymentCoroutineScope(val context: CoroutineContext) : Closeable, CoroutineScope {

    override val coroutineContext: CoroutineContext = context

    override fun close() {
        // Cancels the scope's job, which cancels every coroutine launched here and any launched
        // afterwards.
        coroutineContext.cancel()
    }

    companion object {
        fun init() {
            paymentScope = PaymentCoroutineScope(Dispatchers.IO + SupervisorJob())
        }
    }
}

/*
 * Returns one startup Task for TapPaymentCheckoutInitializer, listing the payment core initializer
 * as its dependency by fully qualified class name.
 */
package com.taptap.sdk.initialize

import com.taptap.payment.checkout.initializer.TapPaymentCheckoutInitializer
import com.taptap.sdk.startup.task.Task

internal class Sdk_tap_payment_checkout_TaskFactory {
    fun create(): List<Task> {
        val result = mutableListOf<Task>()
        result.add(Task("TapPaymentCheckoutInitializer",
            TapPaymentCheckoutInitializer::class.java, false, 0, setOf("com.taptap.payment.core.initializer.TapPaymentCoreInitializer")))
        return result
    }
}

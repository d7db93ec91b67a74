/*
 * Returns one startup Task for TapIAPInitializers that depends on the checkout initializer. Across
 * these factories the dependencies run IAP, then checkout, then core, then login.
 */
package com.taptap.sdk.initialize

import com.taptap.payment.iap.initializers.TapIAPInitializers
import com.taptap.sdk.startup.task.Task

internal class Sdk_tap_payment_iap_TaskFactory {
    fun create(): List<Task> {
        val result = mutableListOf<Task>()
        result.add(Task("TapIAPInitializers",
            TapIAPInitializers::class.java, false, 0, setOf("com.taptap.payment.checkout.initializer.TapPaymentCheckoutInitializer")))
        return result
    }
}

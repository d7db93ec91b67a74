/*
 * Returns one startup Task for TapPaymentCoreInitializer whose single dependency is the login
 * initialize task, named by its fully qualified class string.
 */
package com.taptap.sdk.initialize

import com.taptap.payment.core.initializer.TapPaymentCoreInitializer
import com.taptap.sdk.startup.task.Task

internal class Sdk_tap_payment_core_TaskFactory {
    fun create(): List<Task> {
        val result = mutableListOf<Task>()
        result.add(Task("TapPaymentCoreInitializer",
            TapPaymentCoreInitializer::class.java, false, 0, setOf("com.taptap.sdk.login.LoginInitializeTask")))
        return result
    }
}

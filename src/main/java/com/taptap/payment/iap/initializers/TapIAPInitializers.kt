/*
 * Runs at SDK startup, after the checkout initializer it depends on, and hands the client id from
 * the options to TapIAPStarter.
 */
package com.taptap.payment.iap.initializers

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask

@Initialize(dependsOn = ["com.taptap.payment.checkout.initializer.TapPaymentCheckoutInitializer"])
internal class TapIAPInitializers : InitializeTask {
    override fun execute(
        context: Context,
        options: TapTapSdkOptions
    ) {
        // The application context is passed rather than the task's context.
        TapIAPStarter.init(context.applicationContext, options.clientId)
    }
}

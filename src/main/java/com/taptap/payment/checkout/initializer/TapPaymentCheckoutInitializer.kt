/*
 * A startup task ordered after the payment core initializer by dependsOn. It passes the
 * application context and the options' client id and region into TapCheckoutStarter.init.
 */
package com.taptap.payment.checkout.initializer

import android.content.Context

import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask

@Initialize(dependsOn = ["com.taptap.payment.core.initializer.TapPaymentCoreInitializer"])
internal class TapPaymentCheckoutInitializer : InitializeTask {
    override fun execute(context: Context, options: TapTapSdkOptions) {
        TapCheckoutStarter.init(
            context = context.applicationContext, clientId = options.clientId,
            region = options.region
        )
    }
}

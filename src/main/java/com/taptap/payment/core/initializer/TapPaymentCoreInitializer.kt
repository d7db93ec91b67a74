package com.taptap.payment.core.initializer

import android.content.Context
import com.taptap.payment.core.api.TapTapPayment
import com.taptap.payment.core.net.impl.PaymentSDKNetImpl
import com.taptap.payment.core.utils.PaymentCoroutineScope
import com.taptap.payment.protocol.track.PaymentTrackManager
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.openlog.TapOpenlog
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask

/**
 * Starts the payment core: its state first (the generic return URL reads the package name), then
 * the scope, the track log and the network, and last the providers through TapTapPayment.init.
 */
@Initialize(dependsOn = ["com.taptap.sdk.login.LoginInitializeTask"])
internal class TapPaymentCoreInitializer : InitializeTask {
    override fun execute(context: Context, options: TapTapSdkOptions) {
        val appContext = context.applicationContext
        TapPaymentCoreStarter.init(appContext)
        PaymentCoroutineScope.init()
        PaymentTrackManager.init(TapOpenlog("TapPayment", "4.10.5"))
        TapTapPayment.init(appContext, PaymentSDKNetImpl())
    }
}

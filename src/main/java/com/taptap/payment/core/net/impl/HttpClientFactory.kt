/*
 * Builds the TapHttp client for payment calls: logging follows TapPaymentConfig.enableLog, reads
 * time out after 10 seconds (10 * 1000 ms), and requests carry authorization.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.protocol.config.TapPaymentConfig
import com.taptap.sdk.kit.internal.http.TapHttp

internal class HttpClientFactory : (() -> TapHttp) {
    override fun invoke(): TapHttp {
        return TapHttp.newBuilder("TapPayment", "4.10.5")
            .setLogEnable(TapPaymentConfig.enableLog)
            .readTimeout(10 * 1000L)
            .enableAuthorization()
            .build()
    }
}

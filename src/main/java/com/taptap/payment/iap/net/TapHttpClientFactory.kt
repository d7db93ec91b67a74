/*
 * Builds the payment module's TapHttp client with logging set by TapPaymentConfig.enableLog and
 * authorization enabled.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.protocol.config.TapPaymentConfig
import com.taptap.sdk.kit.internal.http.TapHttp

internal object TapHttpClientFactory : () -> TapHttp {
    override fun invoke(): TapHttp {
        // Each invoke builds a new client.
        return TapHttp.newBuilder("TapPayment", "4.10.5")
            .setLogEnable(TapPaymentConfig.enableLog)
            .enableAuthorization()
            .build()
    }
}

/*
 * Picks the base addresses for the payment API and the payment web pages, switching to the
 * alternate pair whenever TapTapKit.isRND is true; enableLog is a plain mutable switch kept
 * alongside them.
 */
package com.taptap.payment.protocol.config

import androidx.annotation.Keep

import com.taptap.sdk.kit.internal.TapTapKit

@Keep
object TapPaymentConfig {
    /**
     * These getters are evaluated on every read, so a change to TapTapKit.isRND takes effect on
     * the next access.
     */
    val apiUrl: String
        get() = if (TapTapKit.isRND)
            BaseApiUrlPath.rndPath
        else
            BaseApiUrlPath.path

    val webUrl: String
        get() = if (TapTapKit.isRND)
            BaseWebUrlPath.rndPath
        else
            BaseWebUrlPath.path


    /**
     *
     * 设置是否打印日志. 默认 false
     *
     */
    var enableLog: Boolean = false

    private object BaseApiUrlPath {
        const val path = "api.example"
        const val rndPath = "api.staging.example"
    }

    private object BaseWebUrlPath {
        const val path = "https://pay.example"
        const val rndPath = "https://pay.staging.example"
    }
}

/*
 * Bundles two nullable strings, device data and return URL, into one value.
 */
package com.taptap.payment.protocol.bean

data class TradeCreationParams(
    val deviceData: String?,
    val returnUrl: String?,
)

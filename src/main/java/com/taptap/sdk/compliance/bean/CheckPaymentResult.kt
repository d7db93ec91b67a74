package com.taptap.sdk.compliance.bean

import kotlinx.serialization.Serializable

/**
 * Whether a payment is within the user's limit ([status] true); a refusal carries [title] and [description].
 */
@Serializable
data class CheckPaymentResult(
    val status: Boolean = false,
    val title: String? = null,
    val description: String? = null,
)

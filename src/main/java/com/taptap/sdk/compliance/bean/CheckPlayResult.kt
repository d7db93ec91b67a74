package com.taptap.sdk.compliance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Whether the user may play now. A [restricted] user (a minor) may be refused by [restrictType]
 * curfew (outside the allowed time) or time_limit (the day's play time is used up).
 */
@Serializable
data class CheckPlayResult(
    val restricted: Boolean = false,
    @SerialName("can_play") val canPlay: Boolean = true,
    @SerialName("restrict_type") val restrictType: String? = null,
    val title: String? = null,
    val description: String? = null,
)

package com.taptap.sdk.compliance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The game's real-name config, fetched at startup.
 */
@Serializable
data class RealNameConfig(
    @SerialName("client_id") val clientId: String = "",
)

/*
 * Decodes the reply of /compliance/v1/user/config. Every section and every nested field is
 * nullable with a null default, so a reply lacking any of them still decodes.
 */
package com.taptap.sdk.compliance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A user's anti-addiction config, fetched with the compliance access token.
 */
@Serializable
data class UserAntiConfig(
    @SerialName("real_name_state") val realNameState: RealNameState? = null,
    @SerialName("anti_addiction") val antiAddiction: AntiAddiction? = null,
    @SerialName("age_check_result") val ageCheckResult: AgeCheckResult? = null,
) {
    /**
     * Either field may be absent, so readers have to handle null.
     */
    @Serializable
    data class RealNameState(
        @SerialName("age_limit") val ageLimit: Int? = null,
        @SerialName("is_adult") val isAdult: Boolean? = null,
    )

    @Serializable
    data class AntiAddiction(
        @SerialName("policy_heartbeat_interval") val policyHeartbeatInterval: Int? = null,
    )

    /**
     * allow stays null when the server omits it.
     */
    @Serializable
    data class AgeCheckResult(
        val allow: Boolean? = null,
    )
}

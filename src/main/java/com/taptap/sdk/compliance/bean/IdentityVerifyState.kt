package com.taptap.sdk.compliance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A user's identification: [status] is verified, unverified or under_review; a verified user has the
 * compliance [accessToken]; [ageLimit] is filled in from the user's anti-addiction config.
 */
@Serializable
data class IdentityVerifyState(
    val status: String = "",
    @SerialName("access_token") val accessToken: String = "",
    @SerialName("age_limit") var ageLimit: Int = -1,
)

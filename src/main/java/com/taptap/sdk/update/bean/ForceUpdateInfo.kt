/*
 * Decodes a forced-update version. Missing fields default, releaseTime to 0 and the strings to
 * empty.
 */
package com.taptap.sdk.update.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ForceUpdateInfo(
    @SerialName("version_name")
    val versionName: String = "",
    @SerialName("release_time")
    val releaseTime: Long = 0,
    @SerialName("whats_new")
    val whatsNew: String = "",
)

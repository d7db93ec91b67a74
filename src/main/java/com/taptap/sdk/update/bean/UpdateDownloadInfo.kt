/*
 * Decodes a version name and a download url, both empty when absent; url can be reassigned.
 */
package com.taptap.sdk.update.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateDownloadInfo(
    @SerialName("version_name")
    val versionName: String = "",
    @SerialName("url")
    var url: String = "",
)

/*
 * Holds a force-update response decoded with kotlinx.serialization, where every field has a
 * default so missing keys still decode; updateSessionId then rewrites the URL fields in place.
 */
package com.taptap.sdk.update.bean

import com.taptap.sdk.update.internal.UpdateTracker
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ForceUpdateResult(
    @SerialName("latest_info")
    val forceUpdateInfo: ForceUpdateInfo = ForceUpdateInfo(),
    @SerialName("app_id")
    val appId: Int = 0,
    @SerialName("update_uri")
    var updateUri: String = "",
    @SerialName("update_url")
    var updateUrl: String = "",
    @SerialName("developer_name")
    val developerName: String = "",
    @SerialName("links")
    val links: MutableList<UpdateFuncLink> = mutableListOf(),
    @SerialName("download")
    val download: UpdateDownloadInfo = UpdateDownloadInfo(),
    @SerialName("update_type")
    val updateType: Int = 0
) {

    /**
     * Built once at construction from developerName and download.versionName, so later changes to
     * download do not refresh it.
     */
    @SerialName("appInfo")
    val appInfo: String = "$developerName 版本号: ${download.versionName}"

    // Replaces the {SID} placeholder (case-insensitive) in all update links with the current session id
    fun updateSessionId() {
        val sessionId = UpdateTracker.sessionId
        updateUrl = updateUrl.replace("{SID}", sessionId, true)
        updateUri = updateUri.replace("{SID}", sessionId, true)
        // This mutates the download object itself rather than a copy held by this result.
        download.url = download.url.replace("{SID}", sessionId, true)
    }
}

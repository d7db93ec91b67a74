/*
 * Serializable region record: nullable id, name and icon, with the JSON key editable read into
 * regionEditable, defaulting to false.
 */
package com.taptap.payment.protocol.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegionBean (
    var id: String? = null,
    var name: String? = null,
    var icon: String? = null,
    @SerialName("editable")
    var regionEditable :Boolean = false
)

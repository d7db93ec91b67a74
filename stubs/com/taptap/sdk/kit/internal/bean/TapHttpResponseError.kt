// Stand-in for the SDK kit's error body, the "data" of a {"success": false} envelope.
package com.taptap.sdk.kit.internal.bean

import kotlinx.serialization.Serializable

@Serializable
data class TapHttpResponseError(
    val code: Int? = null,
    val error: String? = null,
    val msg: String? = null,
)

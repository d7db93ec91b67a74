/*
 * Decodes an error response body, mapping the "error_description" and "msg" keys, and leaves code
 * at -1 and error null when they are absent.
 */
package com.taptap.payment.checkout.net.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ResultErrorBean(
    var code: Int = -1,
    var error: String? = null,
    @SerialName("error_description")
    var description: String? = "",
    @SerialName("msg")
    var message: String? = ""
)

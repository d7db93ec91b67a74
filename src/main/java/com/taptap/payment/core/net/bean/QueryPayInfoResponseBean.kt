/*
 * Describes the decoded reply to a pay-info query: a transaction, plus provider parameters kept as
 * untyped JSON.
 */
package com.taptap.payment.core.net.bean

import com.taptap.payment.protocol.bean.TapTapTransaction
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A reply with no "params" key still decodes, leaving providerParams null.
 */
@Serializable
data class QueryPayInfoResponseBean(
    @SerialName("transaction")
    val transaction: TapTapTransaction,
    @SerialName("params")
    val providerParams: JsonElement? = null,
)

package com.taptap.payment.core.net.bean

import com.taptap.payment.protocol.bean.TapTapTransaction
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Response bean for trade creation in Payment SDK
 */
@Serializable
data class CreateTradeResponseBean(
  val transaction: TapTapTransaction,
  @SerialName("params")
  val providerParams: JsonElement? = null,
)

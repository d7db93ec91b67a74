package com.taptap.payment.core.net.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Payment config bean for Payment SDK
 */
@Serializable
data class PaymentConfigBean(
  var methods: MutableMap<String, ProviderInfo>,
) {
  /**
   * payment provider info
   */
  @Serializable
  data class ProviderInfo(
    val provider: String,
    @SerialName("is_generic")
    val isGeneric: Boolean,
  )
}

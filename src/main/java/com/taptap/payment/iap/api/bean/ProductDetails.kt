/*
 * Holds one purchasable product's details and its one-time price, usable both as an Android
 * Parcelable and through kotlinx serialization; every field has a default, so absent values decode
 * as null.
 */
package com.taptap.payment.iap.api.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Keep
@Parcelize
@Serializable
data class ProductDetails constructor(
  val productType: String? = null,
  val productId: String? = null,
  val name: String? = null,
  val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails? = null,
  val description: String? = null,
  val regionId: String? = null,
  val icon: String? = null,
) : Parcelable {

  /**
   * A missing priceAmountMicros decodes as 0 rather than null, so zero cannot be told apart from
   * an absent price.
   */
  @Keep
  @Parcelize
  @Serializable
  data class OneTimePurchaseOfferDetails(
    val formatterPrice: String? = null,
    val priceAmountMicros: Long = 0,
    val priceCurrencyCode: String? = null
  ) : Parcelable
}

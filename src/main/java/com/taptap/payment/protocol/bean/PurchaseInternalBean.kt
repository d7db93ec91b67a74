/*
 * Models a purchase order exchanged as JSON through kotlinx.serialization, mapping snake_case keys
 * onto Kotlin properties. The order state travels as an integer code under "state", and the
 * JsonNames annotation also accepts "status" when decoding. The nested enum carries its own
 * serializer that turns codes into enum values and back. Params groups the payment-provider
 * payload shapes. Every Params field is nullable with a null default, so a missing key decodes to
 * null.
 */
package com.taptap.payment.protocol.bean

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonNames

/**
 * itemId, price, id, client, userOpenID and region have no defaults, so decoding fails when any of
 * their keys is missing; quantity falls back to 1.
 */
@Serializable
data class PurchaseInternalBean constructor(
  @SerialName("goods_open_id") var itemId: String,
  @SerialName("quantity") var quantity: Int = 1,
  @SerialName("extra") var obfuscatedAccountId: String? = null,
  @SerialName("price") var price: TapTapPriceBean,
  @SerialName("order_id") var id: String,
  @SerialName("order_token") var orderToken: String? = null,
  @SerialName("purchase_token") var purchaseToken: String? = null,
  @SerialName("purchase_time") var purchaseTime: Long? = null,
  @SerialName("state") @JsonNames("status") var state: State = State.UNKNOWN,// taptap order state
  @SerialName("client_id") var client: String,
  @SerialName("open_id") var userOpenID: String,
  @SerialName("region") var region: RegionBean,
  @SerialName("transaction_id") var transactionId: String? = null,
) {

  // Serialized as its integer code; unknown codes map to UNKNOWN
  @Serializable(State.Serializer::class)
  enum class State(val code: Int) {
    UNKNOWN(-1),
    PAYMENT_PENDING(2),
    PAID(3),
    COMPLETED(4),
    PAYMENT_TIMEOUT(5),
    REFUNDING(20),
    REFUNDED(21),
    REFUND_FAILED(22),
    REFUND_REJECTED(23);

    companion object {
      /**
       * Linear scan over the constants, so any unmatched code falls back to UNKNOWN: 3 gives PAID,
       * 7 gives UNKNOWN.
       */
      fun fromCode(code: Int): State {
        return values().find { it.code == code } ?: UNKNOWN
      }
    }

    class Serializer : KSerializer<State> {
      /**
       * The INT kind makes the JSON value a bare number rather than the constant's name.
       */
      override val descriptor =
        PrimitiveSerialDescriptor(
          State::class.simpleName ?: "", PrimitiveKind.INT
        )

      override fun deserialize(decoder: Decoder): State {
        return fromCode(decoder.decodeInt())
      }

      /**
       * Writes the numeric code, so an UNKNOWN state is written out as -1.
       */
      override fun serialize(encoder: Encoder, value: State) {
        encoder.encodeInt(value.code)
      }
    }
  }

  class Params {
    @Serializable
    data class PayPal(
      @SerialName("id") var id: String? = null,
      @SerialName("link") var link: String? = null,
      @SerialName("clientId") var clientId: String? = null,
    )

    @Serializable
    data class AlipayPlus(
      @SerialName("error") var error: String? = null,
      @SerialName("msg") var message: String? = null,
      @SerialName("schema_url") var schemaUrl: String? = null,
      @SerialName("applink_url") var applinkUrl: String? = null,
      @SerialName("normal_url") var normalUrl: String? = null,
    ) {
      /**
       * Prefers the app link and falls back to the normal URL; schemaUrl is never consulted.
       */
      val url: String?
        get() = applinkUrl ?: normalUrl
    }

    @Serializable
    data class Generic(
      @SerialName("error") var error: String? = null,
      @SerialName("msg") var message: String? = null,
      @SerialName("schema_url") var schemaUrl: String? = null,
      @SerialName("applink_url") var appLinkUrl: String? = null,
      @SerialName("normal_url") var normalUrl: String? = null,
      @SerialName("payment_url") var paymentUrl: String? = null,
    ) {
      /**
       * Same order as in AlipayPlus with paymentUrl as a last resort, so only applink_url and
       * normal_url both being null leads to payment_url.
       */
      val url: String?
        get() = appLinkUrl ?: normalUrl ?: paymentUrl
    }

    @Serializable
    data class Stripe(
      @SerialName("customer") var customer: String? = null,
      @SerialName("ephemeral_key") var ephemeralKey: String? = null,
      @SerialName("payment_intent") var paymentIntent: String? = null,
      @SerialName("payment_intent_id") var paymentIntentId: String? = null,
      @SerialName("publishable_key") var publishableKey: String? = null,
    )

    /**
     * A plain class, not a data class, so it has no generated equals or copy; error carries no
     * SerialName, so its JSON key is "error".
     */
    @Serializable
    class Braintree {
      @SerialName("client_token") var clientToken: String? = null
      var error: String? = null
    }
  }
}

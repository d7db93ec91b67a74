/*
 * Describes one payment method, read from and written to JSON through kotlinx.serialization and
 * passed between Android components as a Parcel. For JSON, snake_case keys map onto the fields and
 * the type travels as its enum name. For a Parcel, writeToParcel writes the fields in a fixed
 * sequence and the Parcel constructor, reached through CREATOR, reads them back in that same
 * sequence. The injected Stripe value is neither serialized nor parceled, so any rebuilt copy has
 * it null.
 */
package com.taptap.payment.protocol.bean

import android.os.Parcel
import android.os.Parcelable
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement

@Serializable
data class PaymentMethodBean(
  var provider: String = "",
  var method: String = "",
  @SerialName("is_generic") var isGeneric: Boolean = false,
  @SerialName("auth_code_field") var authCodeField: String? = null,
  var text: String? = "",
  var icon: String? = null,
  var activated: Boolean = true,
  @SerialName("can_refund") var canRefund: Boolean = true,
  var price: TapTapPriceBean = TapTapPriceBean(),
  var type: Type? = null,
  @SerialName("method_hash") var methodHash: String? = null,
  var params: JsonElement? = null,
  // 注入的 Stripe 参数
  @Transient var stripeNewCardParams: Any? = null
) : Parcelable {

  /**
   * Reads the fields in exactly the order writeToParcel writes them, so adding, removing or
   * reordering a field on only one side shifts every later read. Null strings for provider and
   * method become empty, and a missing price becomes a new TapTapPriceBean.
   */
  constructor(parcel: Parcel) : this(
    parcel.readString() ?: "",
    parcel.readString() ?: "",
    parcel.readByte() != 0.toByte(),
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readByte() != 0.toByte(),
    parcel.readByte() != 0.toByte(),
    parcel.readParcelable(TapTapPriceBean::class.java.classLoader) ?: TapTapPriceBean(),
    parcel.readParcelable(Type::class.java.classLoader),
    parcel.readString(),
    // params were written as their JSON text
    try {
      parcel.readString()?.let { TapJson.json.parseToJsonElement(it) }
    } catch (ex: Exception) {
      TapLogger.loge("TapJson", throwable = ex)
      null
    }
  )

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(provider)
    dest.writeString(method)
    // Each boolean is written as one byte, 1 or 0, and the reader counts any nonzero byte as true.
    dest.writeByte(if (isGeneric) 1 else 0)
    dest.writeString(authCodeField)
    dest.writeString(text)
    dest.writeString(icon)
    dest.writeByte(if (activated) 1 else 0)
    dest.writeByte(if (canRefund) 1 else 0)
    dest.writeParcelable(price, flags)
    dest.writeParcelable(type, flags)
    dest.writeString(methodHash)
    // Params are written as JSON text, and a null tree is written as a null string.
    dest.writeString(params?.toString())
  }

  override fun describeContents(): Int {
    return 0
  }

  @Serializable
  data class StripeCardParams(@SerialName("payment_method_id") var id: String? = null)

  @Parcelize
  @Serializable(with = Type.Serializer::class)
  enum class Type : Parcelable {
    AUTO_DEBIT, AUTO_DEBIT_ADD, CHECKOUT_PAYMENT;

    companion object {
      /**
       * Matches the exact, case-sensitive enum name: "AUTO_DEBIT" gives AUTO_DEBIT, while
       * "auto_debit" or any unknown code gives CHECKOUT_PAYMENT.
       */
      fun fromCode(code: String): Type {
        return values().find { it.name == code } ?: CHECKOUT_PAYMENT
      }
    }

    class Serializer : KSerializer<Type> {

      override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        Type::class.simpleName ?: "",
        PrimitiveKind.INT
      )

      override fun deserialize(decoder: Decoder): Type {
        return fromCode(decoder.decodeString())
      }

      /**
       * Writes the enum name, which deserialize passes back through fromCode, so a round trip
       * returns the same constant.
       */
      override fun serialize(encoder: Encoder, value: Type) {
        encoder.encodeString(value.name)
      }

    }
  }

  companion object CREATOR : Parcelable.Creator<PaymentMethodBean> {
    override fun createFromParcel(parcel: Parcel): PaymentMethodBean {
      return PaymentMethodBean(parcel)
    }

    override fun newArray(size: Int): Array<PaymentMethodBean?> {
      return arrayOfNulls(size)
    }
  }
}

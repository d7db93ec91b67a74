/*
 * Binds each business type to a string code and encodes it with kotlinx.serialization as a plain
 * string; decoding goes through fromCode, so an unrecognized code becomes DEFAULT rather than
 * failing.
 */
package com.taptap.payment.protocol.bean

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = PaymentBusinessType.Serializer::class)
enum class PaymentBusinessType(val code: String) {
    DEFAULT("DEFAULT"),

    IAP("IAP"),

    GAME("GAME");

    companion object {
        /** Unknown codes fall back to [DEFAULT]. */
        fun fromCode(code: String): PaymentBusinessType =
            values().firstOrNull { it.code == code } ?: DEFAULT
    }

    class Serializer : KSerializer<PaymentBusinessType> {
        /**
         * Declared as a primitive string named after the enum, so formats see a string rather than
         * an enum with fixed names.
         */
        override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor(
                PaymentBusinessType::class.simpleName.orEmpty(),
                PrimitiveKind.STRING
            )

        override fun deserialize(decoder: Decoder): PaymentBusinessType {
            // For example "GAME" decodes to GAME, while "VIP" yields DEFAULT.
            return fromCode(decoder.decodeString())
        }

        override fun serialize(encoder: Encoder, value: PaymentBusinessType) {
            encoder.encodeString(value.code)
        }
    }
}

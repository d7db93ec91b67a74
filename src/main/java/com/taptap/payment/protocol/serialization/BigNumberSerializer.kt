/*
 * Provides kotlinx.serialization serializers that map BigDecimal onto each primitive wire kind.
 * Each nested object implements Base, which derives a descriptor from the object's kind, and
 * supplies one encode/decode pair. A property chooses its wire format by naming one of these
 * objects as its serializer. Decoding widens the primitive into a BigDecimal, while encoding
 * narrows it through the primitive conversion, so fraction digits or range can be lost on the way
 * out.
 */
package com.taptap.payment.protocol.serialization

import java.math.BigDecimal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal class BigNumberSerializer {

    interface Base : KSerializer<BigDecimal> {
        val kind: PrimitiveKind

        /**
         * The serial name is "BigNumber" followed by the kind's string form, so each object gets a
         * distinct name.
         */
        override val descriptor: SerialDescriptor
            get() = PrimitiveSerialDescriptor("BigNumber$kind", kind)
    }

    object DOUBLE : Base {
        override val kind = PrimitiveKind.DOUBLE

        override fun deserialize(decoder: Decoder): BigDecimal {
            // Going through the double's toString keeps the short decimal form, e.g. 0.1 becomes
            // BigDecimal 0.1, whereas BigDecimal(Double) would keep the full binary expansion
            // 0.1000000000000000055...
            return BigDecimal(decoder.decodeDouble().toString())
        }

        override fun serialize(encoder: Encoder, value: BigDecimal) {
            encoder.encodeDouble(value.toDouble())
        }

    }

    object FLOAT : Base {
        override val kind = PrimitiveKind.FLOAT

        override fun deserialize(decoder: Decoder): BigDecimal {
            return BigDecimal(decoder.decodeFloat().toString())
        }

        override fun serialize(encoder: Encoder, value: BigDecimal) {
            encoder.encodeFloat(value.toFloat())
        }
    }

    object LONG : Base {
        override val kind = PrimitiveKind.LONG

        override fun deserialize(decoder: Decoder): BigDecimal {
            return BigDecimal.valueOf(decoder.decodeLong())
        }

        override fun serialize(encoder: Encoder, value: BigDecimal) {
            // toLong drops any fraction, e.g. 12.75 is written as 12, and keeps only the low-order
            // bits when the value exceeds the Long range.
            encoder.encodeLong(value.toLong())
        }
    }

    object INT : Base {
        override val kind = PrimitiveKind.INT

        override fun deserialize(decoder: Decoder): BigDecimal {
            return BigDecimal.valueOf(decoder.decodeInt().toLong())
        }

        override fun serialize(encoder: Encoder, value: BigDecimal) {
            encoder.encodeInt(value.toInt())
        }
    }

    object SHORT : Base {
        override val kind = PrimitiveKind.SHORT

        override fun deserialize(decoder: Decoder): BigDecimal {
            return BigDecimal.valueOf(decoder.decodeShort().toLong())
        }

        override fun serialize(encoder: Encoder, value: BigDecimal) {
            encoder.encodeShort(value.toShort())
        }
    }

    object BYTE : Base {
        override val kind = PrimitiveKind.BYTE

        override fun deserialize(decoder: Decoder): BigDecimal {
            return BigDecimal.valueOf(decoder.decodeByte().toLong())
        }

        override fun serialize(encoder: Encoder, value: BigDecimal) {
            encoder.encodeByte(value.toByte())
        }
    }

    object STRING : Base {
        override val kind = PrimitiveKind.STRING

        override fun deserialize(decoder: Decoder): BigDecimal {
            return BigDecimal(decoder.decodeString())
        }

        override fun serialize(encoder: Encoder, value: BigDecimal) {
            // toPlainString avoids exponent notation, e.g. 1E+3 is written as "1000"; deserialize
            // accepts any BigDecimal-formatted string and throws NumberFormatException otherwise.
            encoder.encodeString(value.toPlainString())
        }
    }
}

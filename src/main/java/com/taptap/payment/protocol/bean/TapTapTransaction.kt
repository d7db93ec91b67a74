/*
 * Models one payment transaction that kotlinx.serialization reads from and writes to JSON, and
 * that Android passes between components as a Parcelable. Its state travels as an integer code.
 * The nested serializer turns that number into a TransactionState through fromCode and writes back
 * the enum's code. Two computed flags read that state.
 */
package com.taptap.payment.protocol.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonNames

/**
 * Only transactionId and referenceOrderId lack defaults, so JSON missing either one fails to
 * decode. When decoding, businessType also accepts the key "type".
 */
@Serializable
@Parcelize
data class TapTapTransaction(
    @SerialName("transaction_id")
    var transactionId: String,
    @SerialName("reference_order_id")
    var referenceOrderId: String,
    @JsonNames("status")
    var status: TransactionState = TransactionState.UNKNOWN,
    var description: String? = null,
    var price: TapTapPriceBean? = null,
    var extra: String? = null,
    @SerialName("create_time")
    var createTime: Long? = null,
    @SerialName("update_time")
    var updateTime: Long? = null,
    var method: PaymentMethodBean? = null,
    @JsonNames("type")
    var businessType: PaymentBusinessType? = null,
) : Parcelable {
    /**
     * True only for SUCCESS. A refunded order has REFUND_SUCCESS, so it reports isPaid as false.
     */
    val isPaid: Boolean
        get() = status == TransactionState.SUCCESS

    val isRefund: Boolean
        get() = status == TransactionState.REFUND_SUCCESS


    @Serializable(with = TransactionState.Serializer::class)
    enum class TransactionState(val code: Int) {

        /**未知状态*/
        UNKNOWN(0),

        /**处理中*/
        PROCESSING(10),

        /**支付成功*/
        SUCCESS(11),

        /**处理失败*/
        FAILURE(12),

        /**退款中*/
        REFUNDING(20),

        /**退款完成*/
        REFUND_SUCCESS(21),

        /**退款失败*/
        REFUND_FAILED(22);

        companion object {
            /**
             * Searches the entries one by one. Code 21 gives REFUND_SUCCESS, and any code with no
             * match, such as 13, falls back to UNKNOWN instead of throwing.
             */
            fun fromCode(code: Int): TransactionState {
                return values().find {
                    it.code == code
                } ?: UNKNOWN
            }
        }

        class Serializer : KSerializer<TransactionState> {
            /**
             * Declared as a primitive INT, so the state appears in JSON as a bare number like 11
             * rather than the entry name.
             */
            override val descriptor: SerialDescriptor =
                PrimitiveSerialDescriptor(
                    TransactionState::class.simpleName ?: "",
                    PrimitiveKind.INT
                )

            override fun deserialize(decoder: Decoder): TransactionState {
                return fromCode(decoder.decodeInt())
            }

            override fun serialize(encoder: Encoder, value: TransactionState) {
                encoder.encodeInt(value.code)
            }
        }
    }
}

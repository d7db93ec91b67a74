/*
 * Decodes a payment response body into one of two subtypes: Success, whose data is read by a
 * payload serializer given to Serializer, or Failed, whose data is a ResultErrorBean. The JSON
 * "success" flag decides between them, so a body without that key cannot be decoded.
 */
package com.taptap.payment.checkout.net.bean

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializer

@Serializable
sealed class PaymentNetResponse<T> {

    /**
     * Declared on the base class so both subtypes carry the flag; it stays false until decoding
     * sets it.
     */
    var success: Boolean = false

    companion object {

        @OptIn(InternalSerializationApi::class)
        inline fun <reified T : KSerializer<T>> serializer(): Serializer<T> {
            // Looks up the class serializer of T and passes it to Serializer to decode the
            // payload.
            return Serializer(T::class.serializer())
        }
    }

    class Serializer<T>(
        private val serializer: KSerializer<T>
    ) : JsonContentPolymorphicSerializer<PaymentNetResponse<*>>(PaymentNetResponse::class) {

        // Picks the concrete type from the boolean "success" field of the response body.
        override fun selectDeserializer(element: JsonElement): KSerializer<out PaymentNetResponse<*>> {
            val key = "success"
            // This is null only when the key is missing, which leads to the else branch.
            val strict = element.jsonObject[key]?.jsonPrimitive?.boolean
            return when (strict) {
                // The stored payload serializer decodes the data field of a body such as
                // {"success":true,"data":...}.
                true -> Success.serializer(serializer)
                // The payload serializer is not used here; data always decodes as ResultErrorBean.
                false -> Failed.serializer()
                else -> throw SerializationException("RESPONSE data structure is invalid")
            }
        }
    }

    @Serializable
    data class Failed(
        var data: ResultErrorBean
    ) : PaymentNetResponse<ResultErrorBean>()

    @Serializable
    data class Success<T>(
        var data: T
    ) : PaymentNetResponse<T>()
}

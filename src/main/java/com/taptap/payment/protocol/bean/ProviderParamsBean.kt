/*
 * Holds kotlinx.serialization models for the payment parameters the server returns, one nested
 * class per provider, with ProviderParamsBean itself serving only as a stateless namespace.
 * @SerialName maps snake_case JSON keys onto camelCase properties. Every property defaults to
 * null, so keys missing from the response decode without error. Generic and AlipayPlus choose a
 * launch URL by falling through their nullable URL fields, and WechatApp reports whether every
 * signing field arrived.
 */
package com.taptap.payment.protocol.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 服务端返回的支付参数
 */
class ProviderParamsBean {

    @Serializable
    data class Generic(
        var error: String? = null,
        @SerialName("msg")
        var message: String? = null,

        @SerialName("applink_url")
        var appLinkUrl: String? = null,
        @SerialName("normal_url")
        var normalUrl: String? = null,
        @SerialName("payment_url")
        var paymentUrl: String? = null,

        @SerialName("auth_code_field")
        var authCodeField: String? = null
    ) {

        /**
         * url 优先顺序 appLinkUrl > normalUrl > paymentUrl
         */
        fun getUrl(): String? = appLinkUrl ?: normalUrl ?: paymentUrl
    }

    @Serializable
    data class Stripe(
        var error: String? = null,
        var customer: String? = null,

        @SerialName("payment_method_id")
        var paymentMethodId: String? = null,

        @SerialName("ephemeral_key")
        var ephemeralKey: String? = null,

        @SerialName("payment_intent")
        var paymentIntent: String? = null,

        @SerialName("payment_intent_id")
        var paymentIntentId: String? = null,

        @SerialName("publishable_key")
        var publishableKey: String? = null
    )

    @Serializable
    data class AlipayPlus(
        var error: String? = null,
        @SerialName("msg")
        var message: String? = null,

        @SerialName("schema_url")
        var schemaUrl: String? = null,
        @SerialName("applink_url")
        var applinkUrl: String? = null,
        @SerialName("normal_url")
        var normalUrl: String? = null
    ) {

        /**
         * Falls back like Generic but without a payment URL: applinkUrl null and normalUrl set
         * returns normalUrl, both null returns null, and schemaUrl is not part of this chain.
         */
        fun getUrl() = applinkUrl ?: normalUrl
    }

    @Serializable
    class AlipayCN {

        /**
         * The Kotlin names differ from the wire keys: pay_info fills orderStr and normal_url fills
         * orderUrl.
         */
        @SerialName("pay_info")
        var orderStr: String? = null
        @SerialName("normal_url")
        var orderUrl: String? = null
    }

    @Serializable
    data class WechatApp(
        var error: String? = null,

        @SerialName("appid")
        var appId: String? = null,
        @SerialName("partnerid")
        var partnerId: String? = null,
        @SerialName("prepayid")
        var prepayId: String? = null,
        @SerialName("noncestr")
        var nonceStr: String? = null,
        var timestamp: String? = null,
        @SerialName("package")
        var packageValue: String? = null,
        var sign: String? = null
    ) {
        /**
         * True only when all seven fields are non-null; an empty string still passes, because only
         * null is checked.
         */
        fun dataAvailable() = appId != null && partnerId != null && prepayId != null
                && nonceStr != null && timestamp != null && packageValue != null
                && sign != null
    }

    @Serializable
    class Braintree {
        /**
         * Read from the client_token key; like error, it stays null when the response omits it.
         */
        @SerialName("client_token")
        var clientToken: String? = null

        var error: String? = null
    }

    @Serializable
    data class PayPal(
        var id: String? = null,
        var link: String? = null,
        var clientId: String? = null
    )
}

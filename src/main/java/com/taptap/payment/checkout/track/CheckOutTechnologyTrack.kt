/*
 * Records timing and outcome events for the checkout flow and sends each one as a flat string map
 * through PaymentTrackManager.traceTechnology. paymentStart should run first. It stamps the start
 * time and stores the order id, business type and client id that getCtx appends to every event,
 * together with the open id that setOpenId sets separately. SessionDuration reports the time from
 * paymentStart to session end, with the chosen method and provider, and then clears those two.
 * ConfirmPayment keeps its own start time, transaction id, method and provider across calls and
 * emits one event per succeed, error or cancel. All state sits in singletons, so a new
 * paymentStart overwrites the previous payment's context.
 */
package com.taptap.payment.checkout.track

import com.taptap.payment.checkout.initializer.TapCheckoutStarter
import com.taptap.payment.protocol.bean.PaymentBusinessType
import com.taptap.payment.protocol.track.PaymentTrackManager

object CheckOutTechnologyTrack {
    /**
     * Stays 0 until paymentStart runs, so an event sent before that reports start_time as "0".
     */
    private var paymentStartTime = 0L
    private var referenceOrderId = ""
    /**
     * Holds the enum constant's name, not the enum itself, so it can go straight into the string
     * map.
     */
    private var businessType = "DEFAULT"
    private var openId = ""
    private var clientId = ""

    fun paymentStart(referenceOrderId: String, businessType: PaymentBusinessType) {
        paymentStartTime = System.currentTimeMillis()
        this.referenceOrderId = referenceOrderId
        this.businessType = businessType.name
        // A missing client id becomes an empty string, so every ctx value stays non-null.
        clientId = TapCheckoutStarter.clientId ?: ""
    }

    fun setOpenId(openId: String) {
        this.openId = openId
    }

    /**
     * The caller adds this map after its own with `+`, so on a key clash these ctx values would
     * replace the event's values. The current event keys never overlap these four.
     */
    private fun getCtx(): Map<String, String> {
        return mapOf(
            "reference_order_id" to referenceOrderId,
            "business_type" to businessType,
            "client_id" to clientId,
            "open_id" to openId
        )
    }

    object SessionDuration {
        private var method: String = ""
        private var provider = ""

        fun setMethod(method: String) {
            this.method = method
        }

        fun setProvider(provider: String) {
            this.provider = provider
        }

        fun sessionEndTime(responseCode: String, message: String) {
            PaymentTrackManager.traceTechnology(
                mapOf(
                    "action" to "sessionDuration",
                    "start_time" to paymentStartTime.toString(),
                    "end_time" to System.currentTimeMillis().toString(),
                    "pay_method" to method,
                    "pay_provider" to provider,
                    "response_code" to responseCode,
                    "response_message" to message
                ) + getCtx()
            )
            // Cleared after reporting so the next session does not carry over this session's
            // method and provider.
            method = ""
            provider = ""
        }
    }

    object ConfirmPayment {
        private var confirmOrderStartTime = 0L
        private var confirmOrderEndTime = 0L
        private var doubleCheckStartTime = 0L
        private var transactionId = ""
        private var method = ""
        private var provider = ""

        fun confirmOrderStart() {
            confirmOrderStartTime = System.currentTimeMillis()
        }

        fun doubleCheckStart() {
            doubleCheckStartTime = System.currentTimeMillis()
        }

        fun setTransactionId(transactionId: String) {
            this.transactionId = transactionId
        }

        fun setPaymentMethod(method: String, provider: String) {
            this.method = method
            this.provider = provider
        }

        fun succeed() {
            confirmOrderEndTime = System.currentTimeMillis()
            PaymentTrackManager.traceTechnology(
                mapOf(
                    "action" to "confirmPayment",
                    "start_confirm_order_time" to confirmOrderStartTime.toString(),
                    "end_confirm_order_time" to confirmOrderEndTime.toString(),
                    "end_type" to "succeed",
                    "pay_method" to method,
                    "pay_provider" to provider,
                    "transaction_id" to transactionId
                ) + getCtx()
            )
        }

        /**
         * The end-time key depends on doubleCheck. True gives "second_end_confirm_order_time" and
         * false gives "first_end_confirm_order_time". A null message is sent as "unknown_error",
         * and is_double_confirm carries "true" or "false".
         */
        fun error(doubleCheck: Boolean, message: String?, confirmOrderEndType: String) {
            confirmOrderEndTime = System.currentTimeMillis()
            PaymentTrackManager.traceTechnology(
                mapOf(
                    "action" to "confirmPayment",
                    "start_confirm_order_time" to confirmOrderStartTime.toString(),
                    (if (doubleCheck) "second_end_confirm_order_time" else "first_end_confirm_order_time") to confirmOrderEndTime.toString(),
                    "end_type" to confirmOrderEndType,
                    "pay_method" to method,
                    "pay_provider" to provider,
                    "error_message" to (message ?: "unknown_error"),
                    "is_double_confirm" to doubleCheck.toString(),
                    "transaction_id" to transactionId
                ) + getCtx()
            )
        }

        /**
         * Like succeed and error, this does not reset transactionId, method or provider, so a
         * later confirmation reuses them unless they are set again.
         */
        fun cancel() {
            confirmOrderEndTime = System.currentTimeMillis()
            PaymentTrackManager.traceTechnology(
                mapOf(
                    "action" to "confirmPayment",
                    "start_confirm_order_time" to confirmOrderStartTime.toString(),
                    "end_confirm_order_time" to confirmOrderEndTime.toString(),
                    "end_type" to "cancel",
                    "pay_method" to method,
                    "pay_provider" to provider,
                    "transaction_id" to transactionId
                ) + getCtx()
            )
        }
    }
}

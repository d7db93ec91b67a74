/*
 * Tracks one payment attempt in a process-wide singleton and reports it as a technical
 * "paymentDuration" event. The expected order is: startWithPaymentMethod resets the state and
 * stamps the start, step stamps and details are set during the flow, then either succeed or error
 * sends all fields through PaymentTrackManager.traceTechnology and clears them. The fields are
 * plain vars on an object, so two payments running at once overwrite each other's values. destroy
 * performs the same clear.
 */
package com.taptap.payment.protocol.track

import android.text.TextUtils

/**
 * # 数数技术向
 */
object TapPaymentTechnologyTrack {

    ///////////////////////////////////////////////////////////////////////////
    // # 支付耗时
    ///////////////////////////////////////////////////////////////////////////
    object PaymentDuration {

        /**
         * Braintree相关结束类型
         */
        const val BRAINTREE_RETURN_ERROR_END_TYPE = "braintree_return_error"
        const val BRAINTREE_RETURN_INTERNAL_SERVER_ERROR_END_TYPE =
            "braintree_return_internal_server_error"

        /**
         * 确认支付结束类型
         */
        const val CONFIRM_ERROR_END_TYPE = "confirm_error"

        /**
         * 下单失败，结束类型
         */
        const val CREATE_ORDER_FAILED_END_TYPE = "create_order_failed"

        /**
         * 订单已支付，结束类型
         */
        const val ORDER_ALREADY_PAID_END_TYPE = "order_already_paid"

        /**
         * 服务商返回错误，结束类型
         */
        const val PROVIDER_ERROR_END_TYPE = "provider_error"

        /**
         * 用户取消购买，结束类型
         */
        const val USER_CANCEL_PURCHASE_END_TYPE = "user_cancel_purchase"

        /**
         * Stripe结束类型
         */
        const val STRIPE_CARD_ERROR_END_TYPE = "stripe_card_error"
        const val STRIPE_DATA_IS_NULL_END_TYPE = "stripe_data_is_null"
        const val STRIPE_ORDER_ID_IS_NULL_END_TYPE = "stripe_order_id_is_null"
        const val STRIPE_PUBLISHABLE_KEY_IS_NULL_END_TYPE = "stripe_publishable_key_is_null"

        /**
         * 支付界面，返回参数错误
         */
        const val PAYMENT_ACTIVITY_INTENT_DATA_NULL_END_TYPE = "payment_activity_intent_data_null"

        /**
         * 返回结果，data 为 null
         */
        const val RETURN_DATA_IS_NULL_END_TYPE = "return_data_is_null"


        /**
         * 返回的 authCode 为 null
         */
        const val RETURN_DATA_AUTH_CODE_IS_NULL_END_TYPE = "return_data_auth_code_is_null"

        /**
         * 返回的状态既不是错误码，也不是成功状态
         */
        const val RETURN_DATA_IS_UN_LAW_FULL_END_TYPE = "return_data_is_un_law_full"

        /**
         * Timestamps are epoch milliseconds. A step that was never stamped stays 0 and is reported
         * as "0".
         */
        private var paymentStartTime: Long = 0
        private var createOrderStartTime: Long = 0
        private var openUrlTime: Long = 0
        private var returnUrlTime: Long = 0
        private var confirmPurchaseRequestTime: Long = 0
        private var endPaymentTime: Long = 0
        private var endType: String = ""
        private var method: String = ""
        private var provider: String = ""
        private var message: String = ""
        private var referenceOrderId: String = ""
        private var transactionId: String = ""
        private var brainIntentType: String = ""

        /**
         * # 开始 - 支付方式
         * @param method 支付方式
         * @param provider 支付提供商
         * @param referenceOrderId 关联订单号
         */
        fun startWithPaymentMethod(method: String, provider: String, referenceOrderId: String) {

            // 重置数据
            clear()

            // clear runs first so stamps from a previous attempt are not carried into this one.
            // clear does not touch paymentStartTime or referenceOrderId, which is why they are
            // assigned here.
            this.paymentStartTime = System.currentTimeMillis()
            this.method = method
            this.provider = provider
            this.referenceOrderId = referenceOrderId
        }

        /**
         * # 下单开始时间
         */
        fun createOrderStartTime() {
            this.createOrderStartTime = System.currentTimeMillis()
        }

        /**
         * # 确认购买通知请求开始时间
         */
        fun confirmPurchaseRequestTime() {
            this.confirmPurchaseRequestTime = System.currentTimeMillis()
        }

        /**
         * # 交易结束类型 和 对应的描述信息
         */
        fun endType(endType: String, message: String = "") {
            // An endType set here takes precedence over the one passed to error, which only fills
            // endType when it is still empty. The message is reported as error_message only by
            // error, never by succeed.
            this.endType = endType
            this.message = message
        }

        /**
         * # 下单成功后, 开始请求外链地址的时间
         */
        fun openUrlTime() {
            this.openUrlTime = System.currentTimeMillis()
        }

        /**
         * # 通过url模式成功唤起第三方的情况下, 返回游戏的时间
         */
        fun returnUrlTime() {
            this.returnUrlTime = System.currentTimeMillis()
        }

        fun setBrainIntentType(type: String) {
            brainIntentType = type
        }

        fun setTransactionId(transactionId: String) {
            // transactionId is sent by both succeed and error, and it is reset by clear.
            this.transactionId = transactionId
        }

        /**
         * # 结束时间 - 成功
         */
        fun succeed() {
            // end_type is always "succeed" here, ignoring any endType set earlier. The stored
            // message is not included in this report.
            this.endPaymentTime = System.currentTimeMillis()

            PaymentTrackManager.traceTechnology(
                mapOf(
                    "action" to "paymentDuration",
                    "reference_order_id" to referenceOrderId,
                    "start_payment_time" to paymentStartTime.toString(),
                    "create_order_time" to createOrderStartTime.toString(),
                    "open_url_time" to openUrlTime.toString(),
                    "return_url_time" to returnUrlTime.toString(),
                    "confirm_purchase_request_time" to confirmPurchaseRequestTime.toString(),
                    "end_payment_time" to endPaymentTime.toString(),
                    "end_type" to "succeed",
                    "pay_method" to method,
                    "pay_provider" to provider,
                    "transaction_id" to transactionId,
                    "brain_intent_type" to brainIntentType
                )
            )

            // 上报之后，清空数据
            clear()
        }

        /**
         * # 异常时间 - 设置失败时的一些数据情况
         */
        fun error(endType: String?, tr: Throwable?) {
            // An earlier endType wins. For example, endType("confirm_error") followed by
            // error("provider_error", e) reports "confirm_error". With nothing stored and a null
            // argument, "unknown_error" is used; an empty-string argument stays empty.
            if (TextUtils.isEmpty(this.endType)) {
                this.endType = endType ?: "unknown_error"
            }

            // 异常信息加上最多 10 条堆栈，以逗号拼接
            val stackTrace = tr?.let {
                // The trace string is the throwable's message (or the end type when the message is
                // null), followed by up to 10 stack frames, joined with commas. For example,
                // message "timeout" with 3 frames gives "timeout,f1,f2,f3". A null tr is reported
                // as "".
                val errorMessageList = mutableListOf<String>()
                for (e in it.stackTrace.take(10)) {
                    errorMessageList.add(e.toString())
                }
                errorMessageList.add(0, tr.message ?: this.endType)
                errorMessageList.joinToString(separator = ",")
            }

            this.endPaymentTime = System.currentTimeMillis()

            // The map carries the same keys as succeed, plus error_message and error_stack_trace.
            PaymentTrackManager.traceTechnology(
                mapOf(
                    "action" to "paymentDuration",
                    "reference_order_id" to referenceOrderId,
                    "start_payment_time" to paymentStartTime.toString(),
                    "create_order_time" to createOrderStartTime.toString(),
                    "open_url_time" to openUrlTime.toString(),
                    "return_url_time" to returnUrlTime.toString(),
                    "confirm_purchase_request_time" to confirmPurchaseRequestTime.toString(),
                    "end_payment_time" to endPaymentTime.toString(),
                    "end_type" to this.endType,
                    "pay_method" to method,
                    "pay_provider" to provider,
                    "error_message" to message,
                    "error_stack_trace" to (stackTrace ?: ""),
                    "transaction_id" to transactionId,
                    "brain_intent_type" to brainIntentType
                )
            )

            // 上报之后，清空数据
            clear()
        }

        /**
         * # 清空数据
         */
        fun clear() {
            // Resets every field except paymentStartTime and referenceOrderId. A report sent after
            // this without a new startWithPaymentMethod repeats those two values.
            createOrderStartTime = 0
            openUrlTime = 0
            returnUrlTime = 0
            confirmPurchaseRequestTime = 0
            endPaymentTime = 0
            endType = ""
            method = ""
            provider = ""
            message = ""
            transactionId = ""
            brainIntentType = ""
        }
    }

    /**
     * 销毁整个类的信息
     */
    fun destroy() {
        // Clears only the payment-duration state, with the same partial reset as clear.
        PaymentDuration.clear()
    }
}

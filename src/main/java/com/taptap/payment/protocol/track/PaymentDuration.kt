/*
 * Records one payment's timeline in a single instance: the no-argument methods each stamp the
 * current epoch-millisecond time into their own field, and the others store the end type, message,
 * intent type, method and provider. Every call overwrites the earlier value. Nothing in the class
 * reads the fields back, and nothing resets them, so any later use of them depends on the order of
 * the calls made so far.
 */
package com.taptap.payment.protocol.track

/**
 * # 支付耗时
 */
internal class PaymentDuration {

    /**
     * End-type strings passed as the endType argument. They match the constants in
     * TapPaymentTechnologyTrack.PaymentDuration, and this class also has the five Alipay ones.
     */
    companion object {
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
         * 支付宝结束类型
         */
        const val ALIPAY_CN_PAY_THROW_ERROR = "alipay_cn_pay_throw_error"
        const val ALIPAY_CN_ORDER_INFO_IS_NULL = "alipay_cn_order_info_is_null"
        const val ALIPAY_CN_PAY_CANCEL = "alipay_cn_pay_cancel"
        const val ALIPAY_CN_PAY_FAILED = "alipay_cn_pay_failed"
        const val ALIPAY_CN_PAY_PROVIDER_ERROR = "alipay_cn_pay_provider_error"

        /**
         * 返回的 authCode 为 null
         */
        const val RETURN_DATA_AUTH_CODE_IS_NULL_END_TYPE = "return_data_auth_code_is_null"

        /**
         * 返回的状态既不是错误码，也不是成功状态
         */
        const val RETURN_DATA_IS_UN_LAW_FULL_END_TYPE = "return_data_is_un_law_full"
    }


    /**
     * Epoch milliseconds from System.currentTimeMillis; 0 means the step has not been stamped.
     */
    private var createOrderStartTime: Long = 0
    private var openUrlTime: Long = 0
    private var returnUrlTime: Long = 0
    private var confirmPurchaseRequestTime: Long = 0
    private var confirmPurchaseResponseTime: Long = 0

    private var endPaymentTime: Long = 0
    private var endType: String = ""
    private var method: String = ""
    private var provider: String = ""
    private var message: String = ""
    private var brainIntentType: String = ""

    /**
     * 下单开始时间
     */
    fun createOrderStartTime() {
        // A second call replaces the first stamp, so the field always holds the latest call's
        // time.
        createOrderStartTime = System.currentTimeMillis()
    }

    /**
     * 确认购买通知请求开始时间
     */
    fun confirmPurchaseRequestTime() {
        confirmPurchaseRequestTime = System.currentTimeMillis()
    }

    /**
     *  确认购买通知结束时间
     */
    fun confirmPurchaseResponseTime() {
        confirmPurchaseResponseTime = System.currentTimeMillis()
    }

    /**
     *  交易结束的情况，和对应的交易结束描述信息
     */
    fun endType(endType: String, message: String = "") {
        // Because message defaults to "", a call that passes only endType also clears any message
        // stored earlier.
        this.endType = endType
        this.message = message
    }

    /**
     * openUrlTime : 下单成功后, 开始请求外链地址的时间
     */
    fun openUrlTime() {
        openUrlTime = System.currentTimeMillis()
    }

    /**
     * returnUrlTime : 通过url模式外跳唤起第三方的情况下, 返回游戏的时间
     */
    fun returnUrlTime() {
        returnUrlTime = System.currentTimeMillis()
    }

    fun setBrainIntentType(type: String) {
        brainIntentType = type
    }

    /**
     * Method and provider are always replaced together; there is no setter for only one of them.
     */
    fun setPaymentMethod(method: String, provider: String) {
        this.method = method
        this.provider = provider
    }
}

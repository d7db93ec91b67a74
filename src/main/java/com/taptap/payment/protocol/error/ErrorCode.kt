/*
 * Enumerates payment error codes, each tied to a numeric code, and maps them onto the public
 * TapPaymentResponseCode set. fromInt turns a raw number into a constant by a linear search over
 * all values. to() collapses several internal codes into one public category, and any code it does
 * not list falls back to ERROR.
 */
package com.taptap.payment.protocol.error

import com.taptap.payment.protocol.bean.TapPaymentResponseCode

/**
 * code is private and is only compared, by exact equality, inside fromInt.
 */
enum class ErrorCode(private val code: Int) {
    /**
     * 未知错误.
     */
    UNKNOWN(100000),

    TIME_NOT_SYNC(1),

    /**
     * 方法调用之前, 需要先进行登录.
     */
    NOT_LOGIN(2),

    /**
     * 用户取消了支付.
     */
    PAYMENT_CANCEL(3),

    /**
     * 网络错误.
     */
    NETWORK_ERROR(4),

    NOT_SUPPORT_PAYMENT(5),

    /**
     * 支付参数错误.
     */
    PAYMENT_PARAMS_ERROR(6),

    /**
     * 确认订单错误
     */
    PAYMENT_DOUBLE_CONFIRM_ERROR(7),

    /**
     * 未安装微信
     */
    PAYMENT_WECHAT_NOT_INSTALLED(8),

    /**
     * 服务器繁忙
     */
    INTERNAL_SERVER_ERROR(100023),

    SANDBOX_NOT_SUPPORT(100025),

    ITEM_NOT_FOUND(100001),
    ITEM_INFO_CHANGE(100017),

    /**
     * 同一个用户只能购买一次非消耗品（防止多笔订单重复完成购买）
     */
    REPEAT_PURCHASE_NON_CONSUMABLE_GOODS(100002),

    PAYMENT_TOO_MANY_REQUEST(100003),

    ORDER_NOT_FOUND(100004),
    ORDER_CREATE_FAILED(100005),
    ORDER_TIMEOUT(100008),
    ORDER_VERIFY_ERROR(100018),

    REGION_NOT_EDITABLE(100007),

    RATE_LIMIT_EXCEEDED(100029),

    PRODUCT_HAS_UNFINISHED_PURCHASE(100030),


    PAYMENT_FAILED(100021),

    /**
     * 地区信息无效
     */
    PAYMENT_INVALID_REGION(100020),

    PAYMENT_RETURN_URL_NOT_FOUND(100028),

    /**
     * 订单已支付
     */
    PAYMENT_ALREADY_PAID(100006),

    ORDER_NOT_APPROVED(100024),

    /**
     * Currency code not supported by Payment Provider
     */
    PAYMENT_CURRENCY_CODE_NOT_SUPPORT(100026)
    ;

    /**
     * The mapping is many-to-one. For example, both RATE_LIMIT_EXCEEDED (100029) and
     * PAYMENT_TOO_MANY_REQUEST (100003) yield RATE_LIMIT_EXCEEDED, while unlisted codes such as
     * TIME_NOT_SYNC or UNKNOWN yield ERROR. A new constant therefore needs its own branch to get a
     * specific category.
     */
    fun to() = when (this) {
        INTERNAL_SERVER_ERROR -> TapPaymentResponseCode.SERVICE_UNAVAILABLE
        NETWORK_ERROR -> TapPaymentResponseCode.NETWORK_ERROR
        NOT_LOGIN -> TapPaymentResponseCode.NOT_LOGIN

        RATE_LIMIT_EXCEEDED,
        PAYMENT_TOO_MANY_REQUEST -> TapPaymentResponseCode.RATE_LIMIT_EXCEEDED

        /**
         * 商品不存在
         */
        ITEM_NOT_FOUND -> TapPaymentResponseCode.ITEM_UNAVAILABLE

        /**
         * 同一个用户只能购买一次非消耗品（防止多笔订单重复完成购买）
         */
        REPEAT_PURCHASE_NON_CONSUMABLE_GOODS -> TapPaymentResponseCode.ITEM_ALREADY_OWNED
        PRODUCT_HAS_UNFINISHED_PURCHASE -> TapPaymentResponseCode.ITEM_ALREADY_OWNED

        ORDER_NOT_FOUND,
        ORDER_CREATE_FAILED,
        ORDER_TIMEOUT,
        ORDER_VERIFY_ERROR -> TapPaymentResponseCode.BILLING_UNAVAILABLE

        NOT_SUPPORT_PAYMENT -> TapPaymentResponseCode.FEATURE_NOT_SUPPORTED

        PAYMENT_ALREADY_PAID -> TapPaymentResponseCode.PAYMENT_ALREADY_PAID
        PAYMENT_CANCEL,
        PAYMENT_DOUBLE_CONFIRM_ERROR -> TapPaymentResponseCode.USER_CANCELED

        else -> TapPaymentResponseCode.ERROR
    }

    companion object {
        /**
         * Returns null when no constant carries the value, e.g. fromInt(9) gives null, so callers
         * must handle that case themselves; values() builds a fresh array on each call.
         */
        fun fromInt(value: Int): ErrorCode? {
            return values().find { it.code == value }
        }
    }

}

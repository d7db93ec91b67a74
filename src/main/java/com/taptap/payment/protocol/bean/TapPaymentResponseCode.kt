package com.taptap.payment.protocol.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Lookup goes by value, not ordinal; values skip numbers and go negative, so each value must stay
 * unique.
 */
@Parcelize
enum class TapPaymentResponseCode(val value: Int) : Parcelable {
    /**
     * Only OK means success; every other entry is an error.
     */
    OK(0), // Success

    // Google Play BillingResponseCode start
    /**
     * error: User pressed back or canceled a dialog
     */
    USER_CANCELED(1),

    /**
     * error: The network connection is down
     */
    SERVICE_UNAVAILABLE(2),

    /**
     * error:Billing API version is not supported for the type requested
     */
    BILLING_UNAVAILABLE(3),

    /**
     * error:Requested product is not available for purchase
     */
    ITEM_UNAVAILABLE(4),

    /**
     * 开发错误
     * error:Invalid arguments provided to the API
     * This error can also indicate that the application was not correctly signed or properly set up for in-app billing in Google Play, or does not have the necessary permissions in its manifest
     */
    DEVELOPER_ERROR(5),

    /**
     * error:Fatal error during the API action
     */
    ERROR(6),

    /**
     * error:Item already owned，待确认
     */
    ITEM_ALREADY_OWNED(7),

    /**
     * error:Item not owned, 待确认
     */
    ITEM_NOT_OWNED(8),
    // Google Play BillingResponseCode end

    // Huawei-HmsPayErrorCode start
    /**
     * error:无法连接服务器,网络或其他因素不支持完成当前支付结果
     */
    NETWORK_ERROR(12),

    /**
     * error:请求次数过多，此时需要客户尝试降低请求频率。
     */
    RATE_LIMIT_EXCEEDED(17),
    // Huawei-HmsPayErrorCode end


    // Kakao-Pay start
    /**
     * error:kakao-USER用户没有登录
     */
    NOT_LOGIN(13),

    /**
     * error:kakao-LOGIN用户主动取消登陆,登录被取消
     */
    LOGIN_CANCEL(14),

    /**
     * error:kakao-LOGIN 登陆支付失败
     */
    LOGIN_ERROR(15),

    /**
     * error:kakao-PAY 支付重复扣款
     */
    PAYMENT_ALREADY_PAID(16),
    // Kakao-Pay end

    /**
     * FEATURE_NOT_SUPPORTED:Requested feature is not supported by Play Store on the current device
     */
    FEATURE_NOT_SUPPORTED(-2),

    /**
     * 客户端参数错误
     */
    ILLEGAL_ARGUMENT(-4);

    companion object {
        fun fromValue(responseCode: Int): TapPaymentResponseCode {
            // A code with no matching entry, such as 9 or 100, maps to ERROR instead of throwing,
            // so it reads the same as a real 6.
            return values().firstOrNull { it.value == responseCode } ?: ERROR
        }
    }
}

/*
 * Purchase holds a payment result that can be passed between Android components as a Parcelable
 * and encoded with kotlinx.serialization. Every field has a default, so a payload that lacks some
 * fields still decodes. purchaseState stores one of the integer constants nested in PurchaseState.
 */
package com.taptap.payment.iap.api.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * 支付结果
 */
@Parcelize
@Serializable
data class Purchase(
    /**
     * 混淆后的账号 Id
     */
    val obfuscatedAccountId: String? = null,
    /**
     * 订单号
     */
    val orderId:  String? = null,
    /**
     * 支付状态，取值见 [PurchaseState]
     */
    val purchaseState: Int = PurchaseState.UNSPECIFIED_STATE,

    /**
     * 商品id
     */
    val productId: String? = null,

    /**
     * 购买数量
     */
    val quantity: Int = 0,

    val orderToken: String? = null,


    val purchaseToken: String? = null,

    /**
     * 支付时间戳
     */
    var purchaseTime: Long? = null,

    val acknowledged: Boolean? = null,
) : Parcelable  {
    /**
     * SOURCE retention drops the annotation after compilation, so only the constant values reach
     * runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class PurchaseState {
        companion object {
            /**
             * This is the default value of purchaseState when no state is given.
             */
            const val UNSPECIFIED_STATE = 0
            const val PURCHASED = 1
            const val PENDING = 2
        }
    }
}

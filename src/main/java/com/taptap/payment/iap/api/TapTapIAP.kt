/*
 * Public entry object for in-app purchases: each call forwards to a private TapTapIAPImpl, and the
 * two query methods add TapIAPStarter.clientId as the server client id. Instances come only from
 * Builder.build, which returns null until TapIAPStarter reports initialization and otherwise hands
 * the allowHardware flag to the implementation. Product, purchase and finishing results arrive
 * through listeners; launchBillingFlow also returns a result directly.
 */
package com.taptap.payment.iap.api

import android.app.Activity
import com.taptap.payment.iap.impl.TapTapIAPImpl
import com.taptap.payment.iap.initializers.TapIAPStarter
import com.taptap.payment.protocol.bean.TapPaymentResult
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.exception.TapSdkNotInitializedException

class TapTapIAP private constructor() {
    /**
     * Created per TapTapIAP instance, so each built object has its own implementation carrying its
     * own allowHardware setting.
     */
    private val iapSdk: TapTapIAPImpl = TapTapIAPImpl()

    /**
     * 触发购物流程
     *
     * @param activity TapIAP依托的Activity
     * @param params   [BillingFlowParams]内启动购物流程的配置参数
     * @param listener [PurchaseUpdatedListener] 购物流程回调
     */
    fun launchBillingFlow(
        activity: Activity,
        params: BillingFlowParams,
        listener: PurchaseUpdatedListener?
    ): TapPaymentResult {
        return iapSdk.launchBillingFlow(activity, params, listener)
    }

    /**
     * 查询商品信息并在返回后将结果回调到 [ProductDetailsResponseListener]。
     *
     * @param params   [QueryProductDetailsParams].
     * @param listener [ProductDetailsResponseListener]
     */
    fun queryProductDetailsAsync(
        params: QueryProductDetailsParams,
        listener: ProductDetailsResponseListener
    ) {
        // The client id is read at call time, so a value set on TapIAPStarter after build is still
        // used.
        return iapSdk.queryProductDetailsAsync(
            params, TapIAPStarter.clientId, listener
        )
    }

    /**
     * 查询未被开发者确认的消耗品订单信息，并在返回后将结果回调到 [PurchasesResponseListener]。
     *
     * @param listener [PurchasesResponseListener]
     */
    fun queryUnfinishedPurchaseAsync(listener: PurchasesResponseListener) {
        iapSdk.queryUnfinishedPurchaseAsync(
            TapIAPStarter.clientId, listener
        )
    }

    /**
     * 消耗品订单确认。调用该方法确认以保证订单成功完成
     *
     * @param params   [FinishPurchaseParams].
     * @param listener [FinishPurchaseResponseListener]
     */
    fun finishPurchaseAsync(
        params: FinishPurchaseParams,
        listener: FinishPurchaseResponseListener
    ) {
        iapSdk.finishPurchaseAsync(params, listener)
    }

    class Builder {
        /**
         * Stays true unless imageAllowHardware(false) is called before build.
         */
        private var allowHardware = true

        /**
         * 设置是否允许使用硬件加速。
         * 默认为 true
         *
         * @param allow true 允许硬件加速
         * @return [Builder]对象
         */
        fun imageAllowHardware(allow: Boolean = true): Builder {
            allowHardware = allow
            return this
        }

        /**
         * build IAP sdk.
         *
         * @return instance, or null if the SDK has not been initialized
         */
        fun build(): TapTapIAP? {
            // When not initialized, build logs a TapSdkNotInitializedException instead of throwing
            // it and returns null, so callers must check the result for null.
            if (!TapIAPStarter.hasInited()) {
                val tapSDKInitException =
                    TapSdkNotInitializedException("TapPayment has not been initialized. Please call TapTapSdk.init(context, sdkOptions)")
                TapLogger.loge(
                    TAG,
                    "TapPayment has not been initialized. Please call TapTapSdk.init(context, sdkOptions)",
                    tapSDKInitException
                )
                return null
            }
            // The only place instances are made; the flag goes onto the implementation after
            // construction.
            val tapTapIAP = TapTapIAP()
            tapTapIAP.iapSdk.allowHardware = allowHardware
            return tapTapIAP
        }
    }

    companion object {
        /**
         * Log tag used by build; being a public var, any caller can change it.
         */
        var TAG: String = "TapPayment"

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}

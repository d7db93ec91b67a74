/*
 * Contract for the billing operations: product lookup, purchase launch, unfinished-purchase query
 * and purchase finishing. Only launchBillingFlow returns a result directly; the others report
 * through their listeners.
 */
package com.taptap.payment.iap.api

import android.app.Activity
import com.taptap.payment.protocol.bean.TapPaymentResult

interface ITapIAP {
    fun queryProductDetailsAsync(params: QueryProductDetailsParams?, serverClientId: String?, listener: ProductDetailsResponseListener?)

    fun launchBillingFlow(activity: Activity?, params: BillingFlowParams?, listener: PurchaseUpdatedListener?): TapPaymentResult?

    fun queryUnfinishedPurchaseAsync(serverClientId: String?, listener: PurchasesResponseListener?)

    fun finishPurchaseAsync(params: FinishPurchaseParams?, listener: FinishPurchaseResponseListener?)

    //服务类型相关定义。subs：订阅；inapp：消耗品和非消耗品
    @Retention(AnnotationRetention.SOURCE)
    annotation class ProductType {
        // Allowed values for strings marked with ProductType; with SOURCE retention nothing checks
        // the value at runtime.
        companion object {
            const val SUBS = "subs"
            const val INAPP = "inapp"
        }
    }
}

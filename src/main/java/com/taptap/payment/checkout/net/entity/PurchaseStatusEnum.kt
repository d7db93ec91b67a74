/*
 * Purchase states as a sealed hierarchy, so a when over them can be exhaustive; the two objects
 * carry no data, the classes carry transaction and channel.
 */
package com.taptap.payment.checkout.net.entity

import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.TapTapTransaction

sealed class PurchaseStatusEnum {
    object Init : PurchaseStatusEnum()
    object PurchaseProcessing : PurchaseStatusEnum()
    class PurchaseConfirming(
        val tapTapTransaction: TapTapTransaction?, val channel: PaymentMethodBean,
    ) : PurchaseStatusEnum()

    /**
     * Unlike PurchaseSucceed, both the cause and the channel may be null here.
     */
    class PurchaseError(val throwable: Throwable?, val channel: PaymentMethodBean?) :
        PurchaseStatusEnum()

    class PurchaseSucceed(val tapTapTransaction: TapTapTransaction, val channel: PaymentMethodBean) :
        PurchaseStatusEnum()
}

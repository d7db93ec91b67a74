/*
 * Single-method listener that receives a checkout's payment result plus its transaction, if any;
 * as a fun interface, callers may pass a lambda.
 */
package com.taptap.payment.checkout.api

import com.taptap.payment.protocol.bean.TapPaymentResult
import com.taptap.payment.protocol.bean.TapTapTransaction

public fun interface TapCheckResultCallback {

    /**
     * 收银台状态更新时的回调
     * @param[paymentResult] 支付结果
     * @param[transaction] 支付结果对应的交易信息，在没有交易信息的情况下，可以为null
     */
    fun onCheckResultUpdated(paymentResult: TapPaymentResult, transaction: TapTapTransaction?)
}

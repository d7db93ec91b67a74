package com.taptap.payment.alipaycn

/**
 * 回调alipay结果的一层包装
 */
internal interface AlipayCNResultInternalCallback {
    /**
     * 分发alipay支付结果, Throwable为null表示支付成功
     */
    fun onResult(e: Throwable?)
}

/**
 * The slot the Alipay activities report through; AlipayCNPayment fills it.
 */
internal var alipayCNResultCallback: AlipayCNResultInternalCallback? = null

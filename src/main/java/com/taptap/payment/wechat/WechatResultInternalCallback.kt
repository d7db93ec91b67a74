package com.taptap.payment.wechat

/**
 * Reports the outcome of a WeChat payment. Null means success and a non-null throwable is the
 * failure.
 */
internal interface WechatResultInternalCallback {
    fun onResult(e: Throwable?)
}

/**
 * The slot WechatPayActivity reports through; WechatPayment fills it.
 */
internal var wechatResultCallback: WechatResultInternalCallback? = null

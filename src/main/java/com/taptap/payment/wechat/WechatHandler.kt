/*
 * Holds a single callback and forwards WeChat pay responses to it. register replaces any earlier
 * callback, unRegister clears it, and responses sent while no callback is registered are dropped.
 */
package com.taptap.payment.wechat

import com.tencent.mm.opensdk.modelbase.BaseResp

/**
 * 将结果返回到 payment protocol 侧.
 */
object WechatHandler {
    private var callback: WechatPayResultCallback? = null
    fun register(callback: WechatPayResultCallback) {
        this.callback = callback
    }

    fun unRegister() {
        this.callback = null
    }

    /**
     * 微信的回调代码.
     */
    fun sendPayResult(resp: BaseResp?) {
        this.callback?.onResponse(resp)
    }

    /**
     * 提供给外部侧的方法，用于判断是否是从 payment 侧发起支付.
     * 自定义的 extData, 用于判断是否是支付 sdk 侧.
     */
    fun isPaymentWechatPay(extData: String): Boolean {
        // Exact, case-sensitive match against the marker constant.
        return extData == WECHAT_EXT_DATA
    }

    const val WECHAT_EXT_DATA: String = "taptap_payment_wechat_pay_ext_data"
}

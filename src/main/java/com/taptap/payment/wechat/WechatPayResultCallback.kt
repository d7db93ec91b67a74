/*
 * Receives WeChat's raw, possibly null, response so the activity can judge it.
 */
package com.taptap.payment.wechat

import com.tencent.mm.opensdk.modelbase.BaseResp

interface WechatPayResultCallback {

    fun onResponse(resp: BaseResp?)

}

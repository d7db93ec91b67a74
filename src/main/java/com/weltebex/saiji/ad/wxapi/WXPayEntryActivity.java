/*
 * Sends every intent the activity receives, at creation or on reuse, through the WeChat API
 * object; a parsed payment answer reaches WechatHandler.
 */
package com.weltebex.saiji.ad.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taptap.payment.wechat.WechatHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The activity WeChat opens with its pay result (it looks for <package>.wxapi.WXPayEntryActivity):
 * the response goes to the payment's WechatHandler, then this closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent on the newest delivery, so a later recreate reads this intent
        // and not the first one.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // When handleIntent reports false, no onResp callback will come, so the activity finishes
        // here instead of staying open empty.
        if (!WXAPIFactory.createWXAPI(this, null).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WechatHandler.INSTANCE.sendPayResult(resp);
        finish();
    }
}

/*
 * Runs one WeChat Pay request built from seven payment fields passed in the launching intent, and
 * finishes once an outcome is known. onCreate reads the fields, registers a result callback with
 * WechatHandler and, on a fresh start, sends a PayReq. WeChat returns through onNewIntent, where
 * handleIntent calls onResp, which hands the response to WechatHandler; the registered onResponse
 * decides success or failure. A foreground watchdog reports failure if no response has arrived 1.5
 * s after the app returns to the foreground, and the shared shouldExecuteForeground flag
 * suppresses it. Every outcome ends in returnResult, and onDestroy releases the handler, the
 * coroutines and the lifecycle callbacks.
 */
package com.taptap.payment.wechat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.track.ITapPayTechTrack
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleCallbacks
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.utils.localize.TapLocalizeUtil
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WechatPayActivity : Activity(), IWXAPIEventHandler {

    private var transactionId: String? = null
    private var needAuthCode = false
    private var method: String? = null

    private var appId: String? = null
    private var partnerId: String? = null
    private var prepayId: String? = null
    private var nonceStr: String? = null
    private var timestamp: String? = null
    private var packageValue: String? = null
    private var sign: String? = null

    /**
     * Starts true and is cleared by the first response that reaches onResponse; while it is true,
     * the foreground check reports a missing result.
     */
    internal val shouldExecuteForeground = AtomicBoolean(true)

    /**
     * Built on first use from appId, so it must not be touched before onCreate has read the
     * intent; the lazy takes no lock, and every shown access runs on the main thread.
     */
    private val wxApi: IWXAPI by lazy(LazyThreadSafetyMode.NONE) {
        WXAPIFactory.createWXAPI(TapTapKit.context, appId, true).apply {
            registerApp(appId)
        }
    }

    /**
     * A SupervisorJob keeps one failing coroutine from cancelling the others; cancelling it in
     * onDestroy also drops a foreground check that is still waiting.
     */
    private val job: CompletableJob = SupervisorJob()

    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)

    /**
     * May be null; every tracking call goes through ?. so payment works without it.
     */
    private val techTrack: ITapPayTechTrack? by ServiceManagerComponent.injectOrNull<ITapPayTechTrack>()

    /**
     * The flag is cleared before the extData check, so even an ignored response stops the
     * foreground check. Success needs errCode 0 and the echoed prepayId equal to the one sent:
     * errCode 0 with a different prepayId is reported as PAYMENT_FAILED, as is any non-zero
     * errCode.
     */
    private fun initPayResultCallback() {
        WechatHandler.register(object : WechatPayResultCallback {
            override fun onResponse(resp: BaseResp?) {
                shouldExecuteForeground.set(false)
                Log.d(TAG, "onResp errCode:${resp?.errCode}, errStr:${resp?.errStr}")
                val payResp = resp as? PayResp
                if (!WechatHandler.isPaymentWechatPay(payResp?.extData.orEmpty())) {
                    return
                }
                val responsePrepayId = payResp?.prepayId.orEmpty()
                if (resp?.errCode == 0 && responsePrepayId == prepayId) {
                    returnResult(null)
                } else {
                    techTrack?.setPaymentDurationEndType("provider_error", resp?.errStr.orEmpty())
                    returnResult(PaymentException(ErrorCode.PAYMENT_FAILED, resp?.errStr.orEmpty()))
                }
            }
        })
    }

    private fun isWXInstalled(): Boolean {
        return wxApi.isWXAppInstalled
    }

    /**
     * Fails at once with PAYMENT_WECHAT_NOT_INSTALLED when WeChat is missing; otherwise marks the
     * open time and sends the request, turning any exception from sendReq into PAYMENT_FAILED with
     * its message.
     */
    private fun processPayment() {
        if (!isWXInstalled()) {
            techTrack?.setPaymentDurationEndType("provider_error", "Wechat is not installed")
            returnResult(PaymentException(ErrorCode.PAYMENT_WECHAT_NOT_INSTALLED, "Wechat is not installed"))
            return
        }

        techTrack?.setPaymentDurationOpenUrlTime()

        val req = PayReq().apply {
            this.appId = this@WechatPayActivity.appId
            this.partnerId = this@WechatPayActivity.partnerId
            this.prepayId = this@WechatPayActivity.prepayId
            this.nonceStr = this@WechatPayActivity.nonceStr
            this.timeStamp = this@WechatPayActivity.timestamp
            this.packageValue = this@WechatPayActivity.packageValue
            this.sign = this@WechatPayActivity.sign
            // onResponse checks this tag with isPaymentWechatPay before it accepts a response.
            this.extData = WechatHandler.WECHAT_EXT_DATA
        }

        scope.launch {
            try {
                wxApi.sendReq(req)
            } catch (e: Exception) {
                Log.e(TAG, "processPayment error: $e")
                techTrack?.setPaymentDurationEndType("provider_error", e.message.orEmpty())
                returnResult(PaymentException(ErrorCode.PAYMENT_FAILED, e.message.orEmpty()))
            }
        }
    }

    /**
     * Single exit for every outcome: report first, then finish, which leads to onDestroy and its
     * cleanup.
     */
    internal fun returnResult(e: Throwable?) {
        wechatResultCallback?.onResult(e)
        finish()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(TapLocalizeUtil.wrapperContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the request goes out, so the return from WeChat to the foreground
        // triggers the watchdog.
        TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        // 接收支付请求数据
        appId = intent.getStringExtra("wechat_app_id")
        partnerId = intent.getStringExtra("wechat_partner_id")
        prepayId = intent.getStringExtra("wechat_prepay_id")
        nonceStr = intent.getStringExtra("wechat_nonce_str")
        timestamp = intent.getStringExtra("wechat_timestamp")
        packageValue = intent.getStringExtra("wechat_package")
        sign = intent.getStringExtra("wechat_sign")
        // Registered before processPayment so that no response can arrive before something is
        // listening.
        initPayResultCallback()
        // 调起微信支付. A screen re-created from saved state has sent its request already.
        if (savedInstanceState == null) processPayment()
    }

    override fun onDestroy() {
        super.onDestroy()
        WechatHandler.unRegister()
        job.cancel()
        TapActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * WeChat delivers its result as a new intent to this existing activity; setIntent keeps
     * getIntent current, and handleIntent parses the intent and calls back onReq or onResp here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)

        // 接收微信支付结果回调
        intent?.also {
            wxApi.handleIntent(it, this)
        }
    }

    override fun onReq(req: BaseReq?) {
        Log.d(TAG, "onReq type:${req?.type}, openId:${req?.openId}, transaction:${req?.transaction}")
    }

    /**
     * Makes no decision itself; success or failure is judged in the callback registered by
     * initPayResultCallback.
     */
    override fun onResp(resp: BaseResp?) {
        Log.d(TAG, "onResp errCode:${resp?.errCode}, errStr:${resp?.errStr}")
        WechatHandler.sendPayResult(resp)
    }

    /**
     * Runs after onCreate, so these saved values replace the ones read from the intent.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        appId = savedInstanceState.getString("wechat_app_id")
        partnerId = savedInstanceState.getString("wechat_partner_id")
        prepayId = savedInstanceState.getString("wechat_prepay_id")
        nonceStr = savedInstanceState.getString("wechat_nonce_str")
        timestamp = savedInstanceState.getString("wechat_timestamp")
        packageValue = savedInstanceState.getString("wechat_package")
        sign = savedInstanceState.getString("wechat_sign")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("transaction", transactionId)
        // Saved so that onRestoreInstanceState does not reset the payment data to null
        outState.putString("wechat_app_id", appId)
        outState.putString("wechat_partner_id", partnerId)
        outState.putString("wechat_prepay_id", prepayId)
        outState.putString("wechat_nonce_str", nonceStr)
        outState.putString("wechat_timestamp", timestamp)
        outState.putString("wechat_package", packageValue)
        outState.putString("wechat_sign", sign)
        super.onSaveInstanceState(outState)
    }

    /**
     * Example: the user leaves WeChat without paying and no response arrives within 1500 ms, so
     * the flag is still true and the result is PAYMENT_FAILED with "Wechat pay result not
     * received". If the activity is destroyed first, the job is cancelled and nothing is reported.
     */
    private val lifecycleCallbacks = object : TapActivityLifecycleCallbacks {
        override fun onForeground(context: Context) {
            super.onForeground(context)
            scope.launch {
                // Give onResp a moment to arrive before finishing without a provider result
                delay(1500)
                withContext(Dispatchers.Main) {
                    if (shouldExecuteForeground.get()) {
                        techTrack?.setPaymentDurationEndType("provider_error", "Wechat pay result not received")
                        returnResult(PaymentException(ErrorCode.PAYMENT_FAILED, "Wechat pay result not received"))
                    }
                }
            }

        }
    }

    companion object {
        private const val TAG = "WechatActivity"
    }
}

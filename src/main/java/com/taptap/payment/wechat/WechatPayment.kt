/*
 * Runs a WeChat app payment. register keeps a weak reference to the host activity, and
 * preparePayment swaps in a fresh deferred. processPayment then decodes the provider params,
 * starts WechatPayActivity with them as extras and suspends on that deferred. The outcome comes
 * back through the file-level wechatResultCallback, which init points at this instance, so only
 * the most recently constructed WechatPayment receives reports. preparePayment has to run before
 * each processPayment; otherwise a deferred completed by an earlier attempt makes await return at
 * once with that old outcome.
 */
package com.taptap.payment.wechat

import android.app.Activity
import android.content.Intent
import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.bean.ProcessPaymentParamsBean
import com.taptap.payment.protocol.bean.ProviderParamsBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.bean.TradeCreationParams
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.servicemanager.annotation.Service
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * Hands a WeChat app order to WechatPayActivity, then suspends until it reports back through
 * wechatResultCallback.
 */
@Service
internal class WechatPayment : IPayment {
    companion object {
        /**
         * Serves the method "wechat_pay_app", the only one the method map routes here.
         */
        const val PROVIDER = "wechat_pay"
    }

    /**
     * Held weakly so a finished activity can be collected; until register runs, get() returns
     * null.
     */
    private var activityRef: WeakReference<Activity> = WeakReference<Activity>(null)

    /**
     * One deferred per payment attempt: null means success, a throwable the failure.
     */
    private var asyncResult = CompletableDeferred<Throwable?>()

    init {
        wechatResultCallback = object : WechatResultInternalCallback {
            override fun onResult(e: Throwable?) {
                // Reads asyncResult when the report arrives, so it completes whichever deferred is
                // current; a second report for the same deferred is ignored because complete only
                // succeeds once.
                asyncResult.complete(e)
            }
        }
    }

    override val provider: String
        get() = PROVIDER

    /**
     * No trade creation data is supplied for this provider.
     */
    override suspend fun getTradeCreationParams(): TradeCreationParams = TradeCreationParams(null, null)

    override fun preparePayment() {
        super.preparePayment()
        // Cancelling the old deferred makes any coroutine still awaiting it throw
        // CancellationException instead of waiting forever.
        asyncResult.cancel()
        asyncResult = CompletableDeferred<Throwable?>()
    }

    override suspend fun processPayment(
        transaction: TapTapTransaction,
        params: ProcessPaymentParamsBean
    ): Result<TapTapTransaction> {
        // Missing or undecodable params both end up null and fail with PAYMENT_PARAMS_ERROR below;
        // decode errors are only logged.
        val wechat = params.providerParams?.let {
            try {
                TapJson.json.decodeFromJsonElement<ProviderParamsBean.WechatApp>(it)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
        }
        // A server-sent error string becomes the failure message; otherwise the fixed text is
        // used.
        if (wechat == null || wechat.error != null || !wechat.dataAvailable()) {
            return Result.failure(
                PaymentException(ErrorCode.PAYMENT_PARAMS_ERROR, wechat?.error ?: "wechat pay params unavailable")
            )
        }
        // The activity may already be gone, which fails the attempt with PAYMENT_FAILED before
        // anything is launched.
        val activity = activityRef.get()
            ?: return Result.failure(PaymentException(ErrorCode.PAYMENT_FAILED, "activity is null"))
        val intent = Intent(activity, WechatPayActivity::class.java)
            .putExtra("wechat_app_id", wechat.appId)
            .putExtra("wechat_partner_id", wechat.partnerId)
            .putExtra("wechat_prepay_id", wechat.prepayId)
            .putExtra("wechat_nonce_str", wechat.nonceStr)
            .putExtra("wechat_timestamp", wechat.timestamp)
            .putExtra("wechat_package", wechat.packageValue)
            .putExtra("wechat_sign", wechat.sign)
        // Starting an activity has to happen on the main thread, whatever dispatcher
        // processPayment runs on.
        withContext(Dispatchers.Main) {
            activity.startActivity(intent)
        }
        // Suspends until WechatPayActivity reports. Null maps to success with the unchanged
        // transaction, and a throwable is returned as the failure.
        return asyncResult.await()?.let { Result.failure(it) } ?: Result.success(transaction)
    }

    override fun register(activity: Activity) {
        activityRef = WeakReference(activity)
    }
}

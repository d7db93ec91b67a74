/*
 * Runs a mainland Alipay payment by launching one of two activities and suspending until that
 * activity reports back. processPayment decodes the provider params and picks the native or web
 * activity from the payment method. It starts that activity on the main thread, then awaits
 * asyncResult, which the activity completes through the global alipayCNResultCallback set in init.
 * register must supply the Activity beforehand, and preparePayment must run before each payment so
 * the await has a fresh, uncompleted deferred. Every early failure also reports an end type to the
 * optional tech track before returning a failed Result.
 */
package com.taptap.payment.alipaycn

import android.app.Activity
import android.content.Intent
import com.alipay.sdk.app.EnvUtils
import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.bean.ProcessPaymentParamsBean
import com.taptap.payment.protocol.bean.ProviderParamsBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.bean.TradeCreationParams
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.track.ITapPayTechTrack
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.servicemanager.annotation.Service
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.decodeFromJsonElement

@Service
internal class AlipayCNPayment : IPayment {
    companion object {
        const val PROVIDER = "alipay_cn"

        /**
         * 支付宝 app 支付
         */
        const val APP_PAY_METHOD = "alipay_cn_app"

        /**
         * 支付宝 h5 支付
         */
        const val H5_PAY_METHOD = "alipay_cn_wap"
    }

    /**
     * Held weakly so the host activity can still be collected; if it is gone by the time
     * processPayment runs, the payment fails with "activity is null".
     */
    private var activityRef: WeakReference<Activity> = WeakReference<Activity>(null)
    private val techTrack by ServiceManagerComponent.injectOrNull<ITapPayTechTrack>()

    /**
     * A CompletableDeferred completes only once: a null value means success and a Throwable
     * carries the failure. preparePayment replaces it rather than resetting it.
     */
    private var asyncResult = CompletableDeferred<Throwable?>()

    init {
        // 支付页面的结果通过该回调完成当前等待的支付
        alipayCNResultCallback = object : AlipayCNResultInternalCallback {
            override fun onResult(e: Throwable?) {
                asyncResult.complete(e)
            }
        }
        // When TapTapKit.isRND is true, the Alipay SDK is switched to its sandbox environment.
        if (TapTapKit.isRND) {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX)
        }
    }

    override val provider: String
        get() = PROVIDER

    override suspend fun getTradeCreationParams(): TradeCreationParams {
        // No extra fields are contributed to trade creation; both values are null.
        return TradeCreationParams(null, null)
    }

    override fun preparePayment() {
        super.preparePayment()
        // Cancelling the old deferred makes any coroutine still awaiting it throw a
        // CancellationException. Without the fresh deferred, a second payment's await would return
        // the previous result at once.
        asyncResult.cancel()
        asyncResult = CompletableDeferred<Throwable?>()
    }

    override suspend fun processPayment(
        transaction: TapTapTransaction,
        params: ProcessPaymentParamsBean
    ): Result<TapTapTransaction> {
        // A missing providerParams and one that fails to decode both end up null here; decode
        // errors are logged and not rethrown.
        val providerParams =
            params.providerParams?.let {
                try {
                    TapJson.json.decodeFromJsonElement<ProviderParamsBean.AlipayCN>(it)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    null
                }
            }

        if (providerParams == null) {
            techTrack?.setPaymentDurationEndType(
                "alipay_cn_order_info_is_null",
                "orderInfo is null"
            )

            return Result.failure(PaymentException(ErrorCode.PAYMENT_FAILED, "orderInfo is null"))
        }
        val activity = activityRef.get()
        if (activity == null) {
            techTrack?.setPaymentDurationEndType(
                "alipay_cn_pay_provider_error",
                "activity is null"
            )
            return Result.failure(PaymentException(ErrorCode.PAYMENT_FAILED, "activity is null"))
        }
        var intent: Intent? = null
        // For example, "alipay_cn_wap" with a non-empty orderUrl launches AlipayCNWebActivity, and
        // "alipay_cn_app" with a non-empty orderStr launches AlipayCNNativeActivity. Any other
        // method fails without launching anything.
        when (params.paymentMethod) {
            APP_PAY_METHOD -> {
                val orderInfoStr = providerParams.orderStr
                if (orderInfoStr.isNullOrEmpty()) {
                    techTrack?.setPaymentDurationEndType(
                        "alipay_cn_pay_provider_error",
                        "orderInfoStr is null"
                    )
                    return Result.failure(
                        PaymentException(
                            ErrorCode.PAYMENT_FAILED,
                            "app orderInfoStr is null"
                        )
                    )
                }
                intent = Intent(activity, AlipayCNNativeActivity::class.java).apply {
                    this.putExtra("order_app_pay_order_info", orderInfoStr)
                }
            }

            H5_PAY_METHOD -> {
                val url = providerParams.orderUrl
                if (url.isNullOrEmpty()) {
                    techTrack?.setPaymentDurationEndType(
                        "alipay_cn_pay_provider_error",
                        "orderUrl is null"
                    )
                    return Result.failure(
                        PaymentException(
                            ErrorCode.PAYMENT_FAILED,
                            "h5 orderUrl is null"
                        )
                    )
                }
                intent = Intent(activity, AlipayCNWebActivity::class.java).apply {
                    this.putExtra(AlipayCNWebActivity.EXTRA_ALIPAY_PAY_URL, url)
                }
            }

            else -> {
                techTrack?.setPaymentDurationEndType(
                    "alipay_cn_pay_provider_error",
                    "unknown payment method"
                )
                return Result.failure(PaymentException(ErrorCode.PAYMENT_FAILED, "unknown payment method"))
            }
        }
        // startActivity is run on the main thread, whatever dispatcher the caller is on.
        withContext(Dispatchers.Main) {
            activity.startActivity(intent)
        }
        // Suspends until the launched activity calls the callback, and stays suspended until then
        // or until the coroutine is cancelled.
        val result: Throwable? = asyncResult.await()
        if (result != null) {
            return Result.failure(result)
        }
        return Result.success(transaction)
    }

    override fun register(activity: Activity) {
        // Must be called before processPayment, or the payment fails with "activity is null".
        activityRef = WeakReference(activity)
    }
}

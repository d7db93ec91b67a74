/*
 * Runs a payment by opening GenericActivity on a provider URL and waiting for that screen to
 * report back. register stores the Activity, and checkParams decodes and checks the provider
 * params. processPayment then starts the activity on the main thread and suspends on the IO
 * dispatcher until asyncResult completes. The result arrives through the module-level callback
 * slot that the init block fills. Call register before processPayment, or the context check fails.
 * Call preparePayment before each payment so that a result left over from a previous run cannot
 * resolve the new wait at once.
 */
package com.taptap.payment.core.payments

import android.app.Activity
import android.content.Intent
import com.taptap.payment.core.exception.GenericErrorConvert
import com.taptap.payment.core.initializer.TapPaymentCoreStarter
import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.bean.PaymentMethodAvailability
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.ProcessPaymentParamsBean
import com.taptap.payment.protocol.bean.ProviderParamsBean
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.bean.TradeCreationParams
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.track.TapPaymentTechnologyTrack
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.utils.DeviceUtils
import com.taptap.sdk.servicemanager.annotation.Service
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.TimeZone
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement

@Service
public class GenericPayment : IPayment {

    override val provider: String
        get() = PROVIDER

    /**
     * Weak reference to the registered activity.
     */
    private var context = WeakReference<Activity>(null)
    /**
     * Completed by the result callback: null means success and a Throwable means failure. Once it
     * is completed, further complete calls return false and are ignored, which is why
     * preparePayment swaps in a fresh instance.
     */
    internal var asyncResult = CompletableDeferred<Throwable?>()

    /**
     * Decodes and validates the generic provider params.
     */
    private fun checkParams(bean: ProcessPaymentParamsBean): Result<ProviderParamsBean.Generic> {
        // Both a missing providerParams and JSON that fails to decode end up as null here, so both
        // take the same PAYMENT_PARAMS_ERROR branch below.
        val generic: ProviderParamsBean.Generic? =
            bean.providerParams?.let {
                try {
                    TapJson.json.decodeFromJsonElement<ProviderParamsBean.Generic>(it)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    null
                }
            }
        if (generic == null) {
            TapPaymentTechnologyTrack.PaymentDuration.endType(
                "provider_error",
                "ALIPAY CONTENT is null"
            )
            return Result.failure(
                PaymentException(
                    ErrorCode.PAYMENT_PARAMS_ERROR,
                    "Generic CONTENT is null, method: ${bean.paymentMethod}"
                )
            )
        }
        // A provider-reported error wins over the URL and context checks. Its text is passed
        // through GenericErrorConvert with the current activity, which may still be null at this
        // point.
        if (generic.error != null) {
            TapPaymentTechnologyTrack.PaymentDuration.endType(
                "provider_error",
                generic.error ?: ""
            )
            val message = GenericErrorConvert.explain(
                context.get(),
                generic.error ?: "unknown error"
            )
            return Result.failure(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    message
                )
            )
        }
        if (generic.getUrl() == null) {
            TapPaymentTechnologyTrack.PaymentDuration.endType(
                "provider_error",
                "Generic open_url is null"
            )
            return Result.failure(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    "Generic open_url is null"
                )
            )
        }
        // The activity is checked last, so with no registered activity a bad URL or an error field
        // is still reported first.
        if (context.get() == null) {
            TapPaymentTechnologyTrack.PaymentDuration.endType(
                "provider_error",
                "Generic context is null"
            )
            return Result.failure(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    "Generic context is null"
                )
            )
        }
        return Result.success(generic)
    }

    /**
     * Builds a flat JSON object of device fields. The screen entries are added only while an
     * activity is held, so before register the map has five keys instead of seven.
     */
    private fun deviceData(): String {
        val postParams: HashMap<String, String> = HashMap()
        postParams["osType"] = "ANDROID"
        postParams["deviceTokenId"] =
            TapPaymentCoreStarter.deviceID
        postParams["timeZone"] = TimeZone.getDefault().id
        postParams["deviceBrand"] = DeviceUtils.getDeviceBrand()
        postParams["deviceModel"] = DeviceUtils.getDeviceModel()
        if (context.get() != null) {
            // Index 0 of getDeviceSize is sent as the height and index 1 as the width.
            postParams["screenHeight"] =
                DeviceUtils.getDeviceSize(context.get())[0].toString()
            postParams["screenWidth"] =
                DeviceUtils.getDeviceSize(context.get())[1].toString()
        }
        return Json.encodeToString(postParams)
    }

    override fun checkPaymentMethodAvailability(method: String): PaymentMethodAvailability {
        return super.checkPaymentMethodAvailability(method)
    }

    /**
     * The trade request carries the device JSON and RESULT_URL.
     */
    override suspend fun getTradeCreationParams(): TradeCreationParams {
        return TradeCreationParams(deviceData(), RESULT_URL)
    }

    override fun preparePayment() {
        super.preparePayment()
        // Cancelling the old deferred makes any coroutine still awaiting it get a
        // CancellationException, which processPayment turns into PAYMENT_CANCEL.
        asyncResult.cancel()
        asyncResult = CompletableDeferred()
    }

    override suspend fun processPayment(
        trans: TapTapTransaction,
        bean: ProcessPaymentParamsBean
    ): Result<TapTapTransaction> {
        val checkResult = checkParams(bean)
        if (checkResult.isFailure) {
            return Result.failure(
                checkResult.exceptionOrNull()
                    ?: PaymentException(ErrorCode.UNKNOWN, "Generic checkResult failed")
            )
        }
        val generic = checkResult.getOrThrow()
        // The activity is launched on the main dispatcher. If the weak reference was cleared after
        // checkParams, nothing is started, but the wait below still runs.
        withContext(Dispatchers.Main) {
            val genericIntent = Intent(context.get(), GenericActivity::class.java)
            context.get()?.also {
                genericIntent.putExtra(ARG_URL_KEY, generic.getUrl())
                genericIntent.putExtra(ARG_TRANSACTION_KEY, trans.transactionId)
                genericIntent.putExtra(ARG_METHOD_KEY, bean.paymentMethod)
                // The flag is true only for AUTO_DEBIT_ADD methods.
                genericIntent.putExtra(
                    ARG_NEED_AUTH_CODE_KEY,
                    bean.paymentMethodType == PaymentMethodBean.Type.AUTO_DEBIT_ADD
                )
                genericIntent.putExtra(
                    ARG_GENERIC_AUTH_KEY_STRING,
                    generic.authCodeField?:"authCode"
                )
                it.startActivity(genericIntent)
            }
        }
        // Waits on the IO dispatcher for GenericActivity's report. A null result returns the same
        // trans unchanged. A non-null Throwable is rethrown so that one catch maps every failure.
        return withContext(Dispatchers.IO) {
            try {
                asyncResult.await()?.also {
                    throw it
                }
                Result.success(trans)
            } catch (e: Throwable) {
                Result.failure(
                    if (e is PaymentException) {
                        e
                    } else if (e is CancellationException) {
                        PaymentException(
                            ErrorCode.PAYMENT_CANCEL,
                            "GenericPayment CancellationException"
                        )
                    } else {
                        PaymentException(ErrorCode.PAYMENT_FAILED, e.message ?: "")
                    }
                )
            }
        }
    }

    override fun register(activity: Activity) {
        // Replaces any earlier activity. The weak reference does not keep the Activity alive.
        this.context = WeakReference(activity)
    }

    override fun setParams(params: ProviderParamsListBean.ProviderParamsBean.Params) {
        super.setParams(params)
    }

    public companion object {
        public const val PROVIDER: String = "generic"
        public const val TAG: String = "GenericPayment"
        public const val ARG_URL_KEY: String = "url"
        public const val ARG_TRANSACTION_KEY: String = "order"
        public const val ARG_METHOD_KEY: String = "method"
        public const val ARG_NEED_AUTH_CODE_KEY: String = "needAuthCode"
        public const val ARG_ERROR_KEY: String = "error"
        public const val ARG_GENERIC_AUTH_KEY_STRING: String = "genericAuthKey"

        /**
         * Computed once, when the companion object is first initialised, from the packageName
         * TapPaymentCoreStarter holds at that moment.
         */
        public val RESULT_URL: String =
            "com.taptap.payment://" + TapPaymentCoreStarter.packageName + "/generic/result"
    }

    /**
     * Installing the callback overwrites the shared slot, so only the GenericPayment built most
     * recently receives results. The callback reads asyncResult at call time and so completes
     * whichever deferred is current.
     */
    init {
        setGenericResultCallback(object :
            GenericResultInternalCallback {
            override fun onResult(e: Throwable?) {
                asyncResult.complete(e)
            }
        })
    }
}

/*
 * Routes payment requests to registered IPayment providers by method name, and drives each payment
 * from trade creation or query, through provider processing, to server confirmation. A map from
 * method to provider starts as a cached copy or the built-in defaults in init. A config fetched in
 * the background then replaces it, and refreshConfig also pushes per-provider params into the
 * registered providers. Both public pay overloads get a transaction from the server and then hand
 * off to the private pay, which runs the provider and confirms the result. Outcomes reach the
 * listener through callbacks launched on the main thread, and each pay also returns a Result.
 */
package com.taptap.payment.core.payments

import android.app.Activity
import android.content.Context
import com.taptap.payment.core.api.TapTapPaymentListener
import com.taptap.payment.core.api.bean.TapTapPayInfoBean
import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.initializer.TapPaymentCoreStarter
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.bean.PaymentConfigBean
import com.taptap.payment.core.net.impl.PaymentNetProxy
import com.taptap.payment.core.utils.SharedPreferencesHelper
import com.taptap.payment.core.utils.paymentScope
import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.bean.PaymentBusinessType
import com.taptap.payment.protocol.bean.PaymentMethodAvailability
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.ProcessPaymentParamsBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.bean.TapTapTransaction.TransactionState
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.track.TapPaymentTechnologyTrack
import com.taptap.payment.protocol.utils.report
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.exception.TapSdkNotInitializedException
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.servicemanager.ServiceManager
import java.lang.ref.WeakReference
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.serializer

/**
 * All state lives in one process-wide object, so providers, the method map and the context are
 * shared by every caller.
 */
object PaymentManager {
    const val TAG = "PaymentManager"

    /**
     * Preference key under which getPaymentConfig stores the fetched map as JSON and from which
     * init reads it back.
     */
    const val METHOD_TO_PROVIDER_KEY = "methodToProviderKey"

    /**
     * Registered providers keyed by their provider name; registerPayment overwrites an entry with
     * the same name, so the last one registered wins.
     */
    private val paymentProviders: MutableMap<String, IPayment> = mutableMapOf()
    /**
     * Provider names in registration order; unlike paymentProviders, it keeps repeats when the
     * same name is registered twice.
     */
    private val providerNameList = mutableListOf<String>()

    /**
     * Maps a lowercase method name to provider info. init and getPaymentConfig replace it as a
     * whole and never edit it in place; it starts as the defaults, so lookups work before init.
     */
    private var methodToProviderMap: Map<String, PaymentConfigBean.ProviderInfo> =
        getDefaultMethodMap()

    /**
     * Held weakly so the manager does not keep a context alive; it is empty until init, and when
     * it is cleared getPaymentConfig still updates the map but skips caching it.
     */
    private var context: WeakReference<Context> = WeakReference(null)

    /**
     * Lowercases the method before lookup, e.g. "UPI" finds the "upi" entry, whose isGeneric flag
     * sends it to GenericPayment.PROVIDER instead of its own provider name. When the chosen name
     * has no registered provider, the listener is told of the failure here and null is returned,
     * so callers only build their own Result.failure and do not notify again.
     */
    private fun findProvider(method: String, listener: TapTapPaymentListener): IPayment? {
        val info = methodToProviderMap[method.lowercase()]
        // Unknown or generic methods fall back to the generic provider
        val provider = if (info != null && !info.isGeneric) {
            info.provider
        } else {
            GenericPayment.PROVIDER
        }
        paymentProviders[provider]?.let {
            return it
        }
        transactionFailed(
            listener,
            null,
            "Unsupported method: $method",
            PaymentException(ErrorCode.NOT_SUPPORT_PAYMENT, "Unsupported method: $method")
        )
        return null
    }

    /**
     * Builds a fresh map of 22 lowercase method keys on each call; several methods share one
     * provider name, and the two entries flagged generic are sent to GenericPayment by
     * findProvider.
     */
    private fun getDefaultMethodMap(): Map<String, PaymentConfigBean.ProviderInfo> {
        return HashMap<String, PaymentConfigBean.ProviderInfo>().also {
            it["alipay_cn"] =
                PaymentConfigBean.ProviderInfo("alipay_plus", false)
            it["boost"] =
                PaymentConfigBean.ProviderInfo("alipay_plus", false)
            it["dana"] =
                PaymentConfigBean.ProviderInfo("alipay_plus", false)
            it["gcash"] =
                PaymentConfigBean.ProviderInfo("alipay_plus", false)
            it["grabpay_my"] =
                PaymentConfigBean.ProviderInfo("alipay_plus", false)
            it["grabpay_ph"] =
                PaymentConfigBean.ProviderInfo("alipay_plus", false)
            it["grabpay_sg"] =
                PaymentConfigBean.ProviderInfo("alipay_plus", false)
            it["maya"] =
                PaymentConfigBean.ProviderInfo("alipay_plus", false)
            it["ovo"] =
                PaymentConfigBean.ProviderInfo("alipay_plus", false)
            it["paynow"] =
                PaymentConfigBean.ProviderInfo("alipay_plus", false)
            it["qris"] =
                PaymentConfigBean.ProviderInfo("alipay_plus", false)
            it["tng"] =
                PaymentConfigBean.ProviderInfo("alipay_plus", false)
            it["rabbit_line_pay"] =
                PaymentConfigBean.ProviderInfo("alipay_plus", false)
            it["truemoney"] =
                PaymentConfigBean.ProviderInfo("alipay_plus", false)
            it["stripe"] =
                PaymentConfigBean.ProviderInfo("stripe", false)
            it["stripe_card"] =
                PaymentConfigBean.ProviderInfo("stripe", false)
            it["paypal"] = PaymentConfigBean.ProviderInfo(
                "braintree", false
            )
            it["wechat_pay_app"] =
                PaymentConfigBean.ProviderInfo("wechat_pay", false)
            it["alipay_cn_app"] =
                PaymentConfigBean.ProviderInfo("alipay_cn", false)
            it["alipay_cn_wap"] =
                PaymentConfigBean.ProviderInfo("alipay_cn", false)
            it["upi"] =
                PaymentConfigBean.ProviderInfo("razer_gold", true)
            it["netbanking"] =
                PaymentConfigBean.ProviderInfo("razer_gold", true)
        }
    }

    /**
     * Fetches the method map in the background and returns the Job so refreshConfig can wait on
     * it. On success the new map takes effect at once; on failure the current map stays.
     */
    private fun getPaymentConfig(): Job {
        return paymentScope.launch(Dispatchers.IO) {
            PaymentNetProxy.getPaymentConfig().onSuccess {
                methodToProviderMap = it.methods
                // The cache is written only while the context is still reachable.
                context.get()?.let { context ->
                    val methodsJson = try {
                        val json = TapJson.json
                        json.encodeToString(
                            json.serializersModule.serializer<Map<String, PaymentConfigBean.ProviderInfo>>(),
                            it.methods
                        )
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                        // A serialization failure is logged, and null is then passed on as the
                        // value to store.
                        null
                    }
                    SharedPreferencesHelper.putStringWithApplying(
                        context,
                        METHOD_TO_PROVIDER_KEY,
                        methodsJson
                    )
                }
            }
        }
    }

    /**
     * Pushes server-supplied params to providers by name; entries whose provider is not registered
     * are skipped, and a null or failed response changes nothing.
     */
    private fun getProviderParams(): Job {
        return paymentScope.launch(Dispatchers.IO) {
            PaymentNetProxy.getProviderParams().onSuccess {
                it?.list.orEmpty().forEach { paramsItem ->
                    paymentProviders[paramsItem.provider]?.setParams(paramsItem.params)
                }
            }
        }
    }

    /**
     * Runs a transaction the server already holds: checks that the core is initialised, binds
     * every provider to the activity, processes the payment unless it is already SUCCESS, then
     * asks the server to confirm. Each failure branch inside the try notifies the listener once
     * through transactionFailed and returns a failure.
     */
    private suspend fun pay(
        transaction: TapTapTransaction,
        providerParams: JsonElement?,
        payInfoBean: TapTapPayInfoBean,
        listener: TapTapPaymentListener,
    ): Result<TapTapTransaction> {
        // This branch returns a failure without calling the listener; it only reports and logs.
        if (!TapPaymentCoreStarter.hasInit()) {
            val exception = TapSdkNotInitializedException("TapPaymentCoreStarter not init")
            exception.report()
            TapLogger.loge(TAG, "TapPaymentCoreStarter not init", exception)
            return Result.failure(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    "TapPaymentCoreStarter not init"
                )
            )
        }
        // Every registered provider gets the activity, not only the one chosen below.
        registerActivity(payInfoBean.activity)
        // Looked up again by payInfoBean.method, which in the query path comes from the
        // transaction and may differ from the method the caller queried with.
        val provider =
            findProvider(
                payInfoBean.method,
                listener
            ) ?: return Result.failure(
                PaymentException(
                    ErrorCode.NOT_SUPPORT_PAYMENT,
                    "Unsupported method: ${payInfoBean.method}"
                )
            )
        provider.preparePayment()

        try {
            // An already paid transaction goes straight to confirmation
            if (transaction.status != TransactionState.SUCCESS) {
                // Callbacks are launched on the main dispatcher and not awaited, so this method
                // may return before the listener runs.
                MainScope().launch {
                    listener.onProcess(transaction)
                }
                val result = provider.processPayment(
                    transaction,
                    ProcessPaymentParamsBean(
                        payInfoBean.method,
                        payInfoBean.methodType,
                        payInfoBean.methodParams,
                        providerParams
                    )
                )
                // A non-PaymentException error is wrapped for the listener, but the returned
                // Result carries the original exception.
                result.exceptionOrNull()?.let { exception ->
                    val payException =
                        if (exception is PaymentException) {
                            exception
                        } else {
                            PaymentException(
                                ErrorCode.PAYMENT_FAILED,
                                "Process Payment Failed $exception"
                            )
                        }
                    transactionFailed(
                        listener,
                        transaction,
                        "Process Payment Failed",
                        payException
                    )
                    return Result.failure(exception)
                }
            }

            // Confirmation also runs for transactions that were already SUCCESS, so the server's
            // status, not the provider's result, decides the outcome.
            TapPaymentTechnologyTrack.PaymentDuration.confirmPurchaseRequestTime()
            val confirmTransactionResult =
                PaymentNetProxy.confirmPaid(
                    merchantId = null,
                    transactionId = transaction.transactionId,
                    referenceOrderId = payInfoBean.referenceOrderId
                )
            confirmTransactionResult.exceptionOrNull()?.let { exception ->
                transactionFailed(
                    listener,
                    transaction,
                    "Confirm Transaction Failed",
                    PaymentException(
                        ErrorCode.PAYMENT_FAILED,
                        "Confirm Transaction Failed $exception"
                    )
                )
                return Result.failure(exception)
            }
            val confirmedTransaction = confirmTransactionResult.getOrNull()
            // A missing confirmed transaction counts as UNKNOWN and lands in the else branch; its
            // message then reads "status:null".
            when (confirmedTransaction?.status ?: TransactionState.UNKNOWN) {
                TransactionState.SUCCESS -> {
                    TapPaymentTechnologyTrack.PaymentDuration
                        .succeed()
                    MainScope().launch {
                        // Non-null here, because a null transaction maps to UNKNOWN, not SUCCESS.
                        listener.onSuccess(confirmedTransaction!!)
                    }
                    return Result.success(confirmedTransaction!!)
                }

                // The server does not yet report the trade as paid; this is reported as a failure
                // at once, with no polling.
                TransactionState.PROCESSING -> {
                    transactionFailed(
                        listener,
                        confirmedTransaction,
                        "Trade is not paid",
                        PaymentException(
                            ErrorCode.PAYMENT_FAILED,
                            "Trade is not paid"
                        )
                    )
                    return Result.failure(
                        PaymentException(
                            ErrorCode.PAYMENT_FAILED,
                            "Trade is not paid"
                        )
                    )
                }

                else -> {
                    transactionFailed(
                        listener,
                        confirmedTransaction,
                        "Confirm Transaction status error",
                        PaymentException(
                            ErrorCode.PAYMENT_FAILED,
                            "Confirm Transaction status error, status:${confirmedTransaction?.status?.code}"
                        )
                    )
                    return Result.failure(
                        PaymentException(
                            ErrorCode.PAYMENT_FAILED,
                            "Confirm Transaction status error, status:${confirmedTransaction?.status?.code}"
                        )
                    )
                }
            }
        } catch (exception: Throwable) {
            // Anything thrown inside the try, from the provider or the network calls, reaches the
            // listener with a null transaction, while the Result keeps the original throwable.
            transactionFailed(
                listener,
                null,
                "Payment Failed",
                PaymentException(ErrorCode.PAYMENT_FAILED, "Payment Failed $exception")
            )
            return Result.failure(exception)
        }
    }

    /**
     * Calls register on every provider each time a payment starts.
     */
    private fun registerActivity(activity: Activity) {
        paymentProviders.values.forEach {
            it.register(activity)
        }
    }

    /**
     * Shared failure path: logs, ends duration tracking with the message and transaction id as its
     * end type, and posts onFailure on the main thread. transaction is null when none exists yet
     * or the failure is not tied to one.
     */
    private fun transactionFailed(
        listener: TapTapPaymentListener,
        transaction: TapTapTransaction?,
        message: String,
        e: PaymentException,
    ) {
        TapLogger.loge(
            TAG,
            message + "transaction = ${transaction?.transactionId}",
            e
        )
        TapPaymentTechnologyTrack.PaymentDuration
            .error(
                endType = message + " transactionId " + transaction?.transactionId, tr = e
            )
        MainScope().launch {
            listener.onFailure(transaction, e)
        }
    }

    /**
     * Never calls a listener; the provider receives the method as given, not lowercased.
     */
    fun checkPaymentMethodAvailability(method: String): PaymentMethodAvailability {
        val info = methodToProviderMap[method.lowercase()]
            ?: return PaymentMethodAvailability.Unavailable(PaymentMethodAvailability.Reason.UNSUPPORTED)
        // As in findProvider, a generic method goes to the generic provider. Unlike findProvider,
        // a method missing from the map, or whose provider is not registered, is UNSUPPORTED.
        val provider = paymentProviders[if (info.isGeneric) GenericPayment.PROVIDER else info.provider]
            ?: return PaymentMethodAvailability.Unavailable(PaymentMethodAvailability.Reason.UNSUPPORTED)
        return provider.checkPaymentMethodAvailability(method)
    }

    /**
     * Registers every IPayment service found, keeps a weak context, then loads the method map;
     * provider params are not fetched here, only by refreshConfig. A second call re-registers the
     * same services, overwriting map entries and appending the names to providerNameList again.
     */
    public fun init(context: Context) {
        ServiceManager.getServices(IPayment::class.java).forEach { registerPayment(it) }
        this.context = WeakReference(context)
        // Use the cached method mapping if present, otherwise the built-in defaults
        val cachedJson = SharedPreferencesHelper.getString(context, METHOD_TO_PROVIDER_KEY, null)
        var cachedMap: Map<String, PaymentConfigBean.ProviderInfo>? = null
        if (!cachedJson.isNullOrEmpty()) {
            try {
                val json = TapJson.json
                cachedMap = json.decodeFromString(
                    json.serializersModule.serializer<Map<String, PaymentConfigBean.ProviderInfo>>(),
                    cachedJson
                )
            } catch (e: Exception) {
                // A corrupt cache is logged and leaves cachedMap null, so the defaults are used.
                TapLogger.loge("TapJson", throwable = e)
            }
        }
        methodToProviderMap = cachedMap ?: getDefaultMethodMap()
        // The config fetch starts after the cached map is set, so its result replaces it.
        getPaymentConfig()
    }

    /**
     * Flow for a new order: resolve the provider, start duration tracking, get the provider's
     * trade creation params, create the trade on the server, send onCreated, then hand off to the
     * private pay with the provider params the server returned.
     */
    suspend fun pay(
        payInfoBean: TapTapPayInfoBean,
        listener: TapTapPaymentListener,
    ): Result<TapTapTransaction> {
        val provider = findProvider(
            payInfoBean.method,
            listener
        ) ?: return Result.failure(
            PaymentException(
                ErrorCode.NOT_SUPPORT_PAYMENT,
                "Unsupported method: ${payInfoBean.method}"
            )
        )
        // Tracking uses the lowercased method and the resolved provider's name.
        TapPaymentTechnologyTrack.PaymentDuration.startWithPaymentMethod(
            method = payInfoBean.method.lowercase(),
            provider = provider.provider,
            referenceOrderId = payInfoBean.referenceOrderId
        )
        try {
            TapPaymentTechnologyTrack.PaymentDuration.createOrderStartTime()
            val paymentParams = provider.getTradeCreationParams()
            val result = PaymentNetProxy.createTrade(
                CreateTradeRequestBean(
                    payInfoBean,
                    paymentParams
                )
            )
            val resultBean = result.getOrNull()
            val transaction = resultBean?.transaction
            // A failed request and a success without a transaction both end here; the network
            // error, if any, is added to the message.
            if (transaction == null) {
                val exception = PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    "Create Transaction Failed ${result.exceptionOrNull()}"
                )

                transactionFailed(
                    listener,
                    null,
                    "Create Transaction Failed",
                    exception
                )
                return Result.failure(exception)
            }
            MainScope().launch {
                listener.onCreated(transaction)
            }
            TapPaymentTechnologyTrack.PaymentDuration
                .setTransactionId(transactionId = transaction.transactionId)

            val providerParams = resultBean?.providerParams

            // The private pay catches its own failures inside its try, so the catch below covers
            // throws outside it, such as from getTradeCreationParams, createTrade,
            // registerActivity or preparePayment.
            return pay(transaction, providerParams, payInfoBean, listener)
        } catch (exception: Throwable) {
            transactionFailed(
                listener,
                null,
                "Payment Failed",
                PaymentException(ErrorCode.PAYMENT_FAILED, "Payment Failed $exception")
            )
            return Result.failure(exception)
        }
    }

    /**
     * Resumes payment for a transaction the server already holds, rebuilding the pay details from
     * it. This path sends no onCreated and starts no duration tracking. It has no try/catch, so
     * anything thrown by getTradeCreationParams or queryPayInfo reaches the caller instead of the
     * listener.
     */
    suspend fun pay(
        activity: Activity,
        queryInfoRequestBean: TapTapQueryInfoRequestBean,
        listener: TapTapPaymentListener,
    ): Result<TapTapTransaction> {
        // A null method becomes an empty string, which is not in the map, so the generic provider
        // is used if one is registered.
        val provider = findProvider(
            queryInfoRequestBean.method ?: "",
            listener
        )
            ?: return Result.failure(
                PaymentException(
                    ErrorCode.NOT_SUPPORT_PAYMENT,
                    "Unsupported method: ${queryInfoRequestBean.method}"
                )
            )

        val paymentParams = provider.getTradeCreationParams()
        // Sets a field on the caller's request bean, so the query carries the provider's trade
        // params.
        queryInfoRequestBean.tradePaymentParams = paymentParams
        val result = PaymentNetProxy.queryPayInfo(queryInfoRequestBean)
        val resultBean = result.getOrNull()
        val transaction = resultBean?.transaction
        if (transaction == null) {
            val exception = PaymentException(
                ErrorCode.PAYMENT_FAILED,
                "Query Transaction Failed ${result.exceptionOrNull()}"
            )

            transactionFailed(
                listener,
                null,
                "Query Transaction Failed",
                exception
            )
            return Result.failure(exception)
        }

        // Both values are needed to rebuild the pay info below; this check is what keeps the !! on
        // method and price from throwing.
        if (transaction.method == null || transaction.price == null) {
            val exception = PaymentException(
                ErrorCode.PAYMENT_FAILED,
                "Transaction method or price is null"
            )

            transactionFailed(
                listener,
                null,
                "Transaction method or price is null",
                exception
            )
            return Result.failure(exception)
        }

        val providerParams = resultBean?.providerParams
        // Business type and method type fall back to defaults when the transaction omits them;
        // methodHash and methodParams come from the query, and the rest come from the transaction.
        val payInfoBean = TapTapPayInfoBean(
            activity = activity,
            referenceOrderId = transaction.referenceOrderId,
            type = transaction.businessType ?: PaymentBusinessType.DEFAULT,
            method = transaction.method!!.method,
            methodType = transaction.method?.type ?: PaymentMethodBean.Type.CHECKOUT_PAYMENT,
            methodHash = queryInfoRequestBean.methodHash,
            extra = transaction.extra,
            description = transaction.description,
            price = transaction.price!!,
            methodParams = queryInfoRequestBean.methodParams
        )

        return pay(transaction, providerParams, payInfoBean, listener)
    }


    /**
     * Both requests run at once, and this returns when both have finished. Failures are not
     * reported: the current map and params stay.
     */
    suspend fun refreshConfig() {
        // The map fetch also rewrites the cached JSON when the context is reachable, so the next
        // init starts from this result.
        joinAll(getPaymentConfig(), getProviderParams())
    }

    /**
     * init calls this for each discovered service, and it can also be called directly; a later
     * call with the same provider name replaces the earlier provider.
     */
    fun registerPayment(payment: IPayment) {
        paymentProviders[payment.provider] = payment
        providerNameList.add(payment.provider)
    }

}

/*
 * Runs the in-app purchase flow by chaining login, server order creation, a checkout screen and an
 * order lookup, and offers product, unfinished-purchase and finish queries against the same order
 * service. A purchase starts in launchBillingFlow, which checks its input and calls requestLogin;
 * that either logs in first or goes straight to processIAP, which creates an order on an IO
 * thread, opens checkout and sends the checkout outcome to handelResult. Network calls run in
 * withContext(Dispatchers.IO) inside scopes on Dispatchers.Main, so listeners on the asynchronous
 * paths fire on the main thread. Input errors are reported synchronously on the caller's thread.
 * Each of the four overridden methods regenerates the shared currentSessionId and tags its tracker
 * events with it.
 */
package com.taptap.payment.iap.impl

import android.app.Activity
import android.content.Context
import com.taptap.payment.checkout.api.TapCheckResultCallback
import com.taptap.payment.checkout.api.TapTapCheckOut
import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.checkout.net.bean.CreateOrderRequestBean
import com.taptap.payment.checkout.track.CheckOutBusinessTrack
import com.taptap.payment.iap.api.BillingFlowParams
import com.taptap.payment.iap.api.FinishPurchaseParams
import com.taptap.payment.iap.api.FinishPurchaseResponseListener
import com.taptap.payment.iap.api.ITapIAP
import com.taptap.payment.iap.api.ProductDetailsResponseListener
import com.taptap.payment.iap.api.PurchaseUpdatedListener
import com.taptap.payment.iap.api.PurchasesResponseListener
import com.taptap.payment.iap.api.QueryProductDetailsParams
import com.taptap.payment.iap.api.bean.ProductDetailInternalBean
import com.taptap.payment.iap.entity.toApiBean
import com.taptap.payment.iap.net.IAPNet
import com.taptap.payment.iap.tracker.TapIAPTracker
import com.taptap.payment.protocol.bean.PaymentBusinessType
import com.taptap.payment.protocol.bean.PurchaseInternalBean
import com.taptap.payment.protocol.bean.TapPaymentResponseCode
import com.taptap.payment.protocol.bean.TapPaymentResult
import com.taptap.payment.protocol.bean.TapTapGoodsDetail
import com.taptap.payment.protocol.bean.TapTapPriceBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.utils.TapPaymentLoginUtils
import com.taptap.payment.protocol.utils.report
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.http.TapHttpException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Creates a fresh CoroutineScope for each asynchronous call instead of holding one, so there is no
 * instance-level lifecycle to start or stop.
 */
internal class TapTapIAPImpl : ITapIAP {
    /**
     * Session id for tracker events, replaced at the start of each public call. Coroutines and
     * callbacks read it when they run, not when they start, so an operation still pending when
     * another call begins reports the newer id.
     */
    private var currentSessionId = ""

    /**
     * Turns the checkout outcome for order orderId into the listener's purchase update. On OK the
     * purchase is not taken from the checkout result but re-read from the server with
     * IAPNet.Orders.get and converted with toApiBean, so the listener sees the server's order
     * record. A failed lookup becomes ERROR with no purchase. A null orderId is sent as an empty
     * string.
     */
    private fun handelResult(result: TapPaymentResult, orderId: String?, listener: PurchaseUpdatedListener?) {
        when (result.responseCode) {
            TapPaymentResponseCode.OK -> {
                CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                    val responseResult = withContext(Dispatchers.IO) {
                        IAPNet.Orders.get(orderId ?: "")
                    }
                    responseResult.onSuccess {
                        TapIAPTracker.trackSuccess(
                            action = "launchBillingFlow",
                            sessionId = currentSessionId,
                            extra = mapOf("order_id" to (orderId ?: ""))
                        )
                        // The OK result is built fresh, so any debugMessage carried by the
                        // checkout result is not forwarded here.
                        listener?.onPurchaseUpdated(
                            TapPaymentResult(
                                responseCode = TapPaymentResponseCode.OK
                            ),
                            it.toApiBean()
                        )
                    }

                    responseResult.onFailure { throwable ->
                        TapIAPTracker.trackFail(
                            action = "launchBillingFlow",
                            sessionId = currentSessionId,
                            errorMessage = "handelResult onFailure: ${throwable.message}"
                        )
                        listener?.onPurchaseUpdated(
                            TapPaymentResult(
                                responseCode = TapPaymentResponseCode.ERROR,
                                debugMessage = throwable.message
                            ),
                            null
                        )
                    }
                }
            }

            // On cancel, the server order is closed in a separate IO scope that is not awaited.
            // The listener gets the original USER_CANCELED result right away, whether or not the
            // close request succeeds.
            TapPaymentResponseCode.USER_CANCELED -> {
                TapIAPTracker.trackCancel(
                    action = "launchBillingFlow",
                    sessionId = currentSessionId
                )
                CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                    IAPNet.Orders.close(orderId ?: "")
                }
                listener?.onPurchaseUpdated(result, null)
            }

            else -> {
                // Any other response code is passed to the listener unchanged, after its
                // debugMessage is tracked.
                TapIAPTracker.trackFail(
                    action = "launchBillingFlow",
                    sessionId = currentSessionId,
                    errorMessage = "handelResult: ${result.debugMessage}"
                )
                listener?.onPurchaseUpdated(result, null)
            }
        }
    }

    /**
     * Reports whether one specific client package is installed, for tracking only. getPackageInfo
     * throws when the package is absent, which the catch turns into false; a null context also
     * yields false.
     */
    private fun isTapClientInstalled(context: Context?): Boolean {
        var isInstalled = false
        try {
            if (context?.packageManager?.getPackageInfo("com.taptap.global", 0) != null) {
                isInstalled = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isInstalled
    }

    private fun processIAP(params: BillingFlowParams, activity: Activity, listener: PurchaseUpdatedListener?) {
        val productDetails = params.productDetailsParams!!.productDetails!!
        // Order creation runs on IO, and both result branches run back on Main, where checkout is
        // opened with the activity.
        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            val result = withContext(Dispatchers.IO) {
                IAPNet.Orders.create(
                    CreateOrderRequestBean(
                        productDetails.productId ?: "",
                        extra = params.obfuscatedAccountId
                    )
                )
            }
            // Here it is the created order, and its price, not a price from productDetails, fills
            // the price bean.
            result.onSuccess {
                // One price bean is used for both the goods detail and the checkout params.
                val taptapPriceBean = TapTapPriceBean(
                    amount = it.price.amount,
                    currency = it.price.currency,
                    formatPrice = it.price.formatPrice
                )
                val goodsDetail = TapTapGoodsDetail(
                    productDetails.name,
                    productDetails.description,
                    taptapPriceBean,
                    productDetails.icon,
                )
                // The order id and transaction id come from the server response, while the
                // description and account id come from the caller's params. Those two are replaced
                // with empty strings when null.
                val checkOutParams = TapTapCheckOutParams(
                    it.id,
                    PaymentBusinessType.IAP,
                    "",
                    goodsDetail,
                    params.obfuscatedAccountId ?: "",
                    productDetails.description ?: "",
                    taptapPriceBean,
                    it.transactionId
                )
                // build() can return null. In that case no checkout opens, and the listener gets
                // ERROR with no purchase.
                val checkOut = TapTapCheckOut.Builder().params(checkOutParams).build()
                if (checkOut != null) {
                    checkOut.open(
                        activity,
                        object : TapCheckResultCallback {
                            // The callback captures the id of the created order, so the
                            // transaction passed here is not used; handelResult works from that
                            // order id alone.
                            override fun onCheckResultUpdated(result: TapPaymentResult, transaction: TapTapTransaction?) {
                                handelResult(result, it.id, listener)
                            }
                        }
                    )
                } else {
                    TapIAPTracker.trackFail(
                        action = "launchBillingFlow",
                        sessionId = currentSessionId,
                        errorMessage = "processIAP TapTapCheckOut is null"
                    )
                    listener?.onPurchaseUpdated(
                        TapPaymentResult(
                            responseCode = TapPaymentResponseCode.ERROR,
                            debugMessage = "TapTapCheckOut is null"
                        ),
                        null
                    )
                }
            }
            result.onFailure { throwable ->
                TapIAPTracker.trackFail(
                    action = "launchBillingFlow",
                    sessionId = currentSessionId,
                    errorMessage = "processIAP onFailure: ${throwable.message}"
                )
                // A server error body is decoded by IAPNet.handleFailedResult. If that yields a
                // PaymentException, its to() conversion is the result; otherwise the result is
                // ERROR with the throwable's message, as for any other throwable. A
                // PaymentException thrown directly is converted with to() as well.
                val paymentResult = if (throwable is TapHttpException.ServerError) {
                    val error = (IAPNet.handleFailedResult(throwable.error) as? PaymentException)?.to()
                    error ?: TapPaymentResult(TapPaymentResponseCode.ERROR, throwable.message)
                } else if (throwable is PaymentException) {
                    throwable.to()
                } else {
                    TapPaymentResult(TapPaymentResponseCode.ERROR, throwable.message)
                }
                TapLogger.d("TapTapIAPImpl ${paymentResult.responseCode}, ${paymentResult.debugMessage}")
                listener?.onPurchaseUpdated(paymentResult, null)
            }
        }
    }

    /**
     * Makes sure a user is logged in before the purchase continues. A blank openId starts login.
     * Only onSuccess goes on to processIAP, while cancel and failure end the flow with
     * LOGIN_CANCEL or LOGIN_ERROR and no purchase. When an openId already exists, the purchase
     * proceeds at once.
     */
    private fun requestLogin(
        params: BillingFlowParams,
        activity: Activity,
        listener: PurchaseUpdatedListener?
    ) {
        val openId = TapPaymentLoginUtils.openId
        val loginCallback = object : TapTapCallback<String> {
                override fun onSuccess(result: String) {
                    // The login result is parsed as a JSON object, and its openid field goes to
                    // the checkout tracker.
                    CheckOutBusinessTrack.paymentLoginSucceedResult(JSONObject(result).optString("openid"))
                    processIAP(params, activity, listener)
                }

                override fun onCancel() {
                    super.onCancel()
                    CheckOutBusinessTrack.paymentLoginCancelResult()
                    TapIAPTracker.trackFail(
                        action = "launchBillingFlow",
                        sessionId = currentSessionId,
                        errorMessage = "User login cancel"
                    )
                    listener?.onPurchaseUpdated(
                        TapPaymentResult(
                            responseCode = TapPaymentResponseCode.LOGIN_CANCEL,
                            debugMessage = "User login cancel"
                        ),
                        null
                    )
                }

                override fun onFail(exception: TapTapException) {
                    exception.printStackTrace()
                    CheckOutBusinessTrack.paymentLoginFailedResult()
                    TapIAPTracker.trackFail(
                        action = "launchBillingFlow",
                        sessionId = currentSessionId,
                        errorMessage = "loginOnFail: ${exception.message}"
                    )
                    // When the exception has no message, a fixed text is used as the debug
                    // message.
                    listener?.onPurchaseUpdated(
                        TapPaymentResult(
                            responseCode = TapPaymentResponseCode.LOGIN_ERROR,
                            debugMessage = exception.message ?: "User login error"
                        ),
                        null
                    )
                }
            }

        if (openId.isBlank()) {
            // The login-started event is tracked after login is requested, together with whether
            // the package checked by isTapClientInstalled is present.
            TapPaymentLoginUtils.login(activity, loginCallback)
            CheckOutBusinessTrack.paymentToLogin(isTapClientInstalled(activity))
        } else {
            processIAP(params, activity, listener)
        }
    }

    /**
     * Starts a purchase and returns at once. The returned result only covers input errors:
     * DEVELOPER_ERROR for a null activity or missing productDetails, otherwise OK. OK means the
     * flow has started, not that payment succeeded; the outcome reaches listener later through
     * onPurchaseUpdated. The session id is also given to CheckOutBusinessTrack, so checkout
     * tracking for this flow shares it.
     */
    override fun launchBillingFlow(
        activity: Activity?,
        params: BillingFlowParams?,
        listener: PurchaseUpdatedListener?
    ): TapPaymentResult {
        currentSessionId = generateSessionId()
        CheckOutBusinessTrack.setSessionId(currentSessionId)
        // The start event is tracked before any validation, so even a rejected call records both a
        // start and a failure.
        val productId = params?.productDetailsParams?.productDetails?.productId ?: ""
        TapIAPTracker.trackStart(
            action = "launchBillingFlow",
            sessionId = currentSessionId,
            extra = mapOf("product_id" to productId)
        )
        if (activity == null) {
            TapIAPTracker.trackFail(
                action = "launchBillingFlow",
                sessionId = currentSessionId,
                errorMessage = "activity is null"
            )
            return TapPaymentResult(
                responseCode = TapPaymentResponseCode.DEVELOPER_ERROR,
                debugMessage = "activity is null"
            )
        }
        val productDetails = params?.productDetailsParams?.productDetails
        if (productDetails == null) {
            TapIAPTracker.trackFail(
                action = "launchBillingFlow",
                sessionId = currentSessionId,
                errorMessage = "params.productDetailsParams.productDetails is null"
            )
            return TapPaymentResult(
                responseCode = TapPaymentResponseCode.DEVELOPER_ERROR,
                debugMessage = "unknow error"
            )
        } else {
            // The compiler treats params as non-null here because productDetails was reached
            // through it and checked, so requestLogin receives it without another check.
            requestLogin(params, activity, listener)
        }
        return TapPaymentResult(responseCode = TapPaymentResponseCode.OK)
    }

    /**
     * Looks up product details for the requested ids and reports them through listener. Products
     * whose productId is null are dropped before the request: a list of three products with one
     * null id sends two ids and tracks product_count "2". If no ids remain, or params or
     * productList is null, the listener gets ERROR synchronously and no request is made.
     */
    override fun queryProductDetailsAsync(
        params: QueryProductDetailsParams?,
        clientId: String?,
        listener: ProductDetailsResponseListener?
    ) {
        currentSessionId = generateSessionId()
        val ids = params?.productList?.mapNotNull { it.productId }?.toTypedArray()
        TapIAPTracker.trackStart(
            action = "queryProductDetailsAsync",
            sessionId = currentSessionId,
            extra = mapOf("product_count" to (ids?.size?.toString() ?: "0"))
        )
        if (ids.isNullOrEmpty()) {
            TapIAPTracker.trackFail(
                action = "queryProductDetailsAsync",
                sessionId = currentSessionId,
                errorMessage = "ids is null or empty"
            )
            listener?.onProductDetailsResponse(
                TapPaymentResult(
                    responseCode = TapPaymentResponseCode.ERROR,
                    debugMessage = "ids is null or empty"
                ),
                null,
                null
            )
            return
        }
        // This runCatching surrounds only building the scope and launching the coroutine; request
        // errors come back as the Result handled inside it.
        kotlin.runCatching {
            CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                val result = withContext(Dispatchers.IO) {
                    IAPNet.Products.query(ids, clientId)
                }
                result.onSuccess {
                    // Each product is converted with the app's icon URL taken from appInfo. A null
                    // response yields an empty product list and an empty unavailable-id list,
                    // still with OK.
                    val appInfo = it?.appInfo
                    val list = it?.list?.map { item: ProductDetailInternalBean ->
                        item.toApiBean(
                            appInfo?.icon?.url
                        )
                    } ?: emptyList()
                    TapIAPTracker.trackSuccess(
                        action = "queryProductDetailsAsync",
                        sessionId = currentSessionId,
                        extra = mapOf("result_count" to list.size.toString())
                    )
                    listener?.onProductDetailsResponse(
                        TapPaymentResult(
                            responseCode = TapPaymentResponseCode.OK
                        ),
                        list,
                        it?.unavailableProductIds ?: emptyList()
                    )
                }

                result.onFailure { throwable ->
                    throwable.report()
                    TapIAPTracker.trackFail(
                        action = "queryProductDetailsAsync",
                        sessionId = currentSessionId,
                        errorMessage = "onFailure: ${throwable.message}"
                    )
                    // A PaymentException keeps its own code through to(), and other failures
                    // become ERROR. Both lists are null on failure, unlike the empty lists given
                    // on success.
                    if (throwable is PaymentException) {
                        listener?.onProductDetailsResponse(
                            throwable.to(),
                            null,
                            null
                        )
                    } else {
                        listener?.onProductDetailsResponse(
                            TapPaymentResult(
                                responseCode = TapPaymentResponseCode.ERROR,
                                debugMessage = throwable.message
                            ),
                            null,
                            null
                        )
                    }
                }
            }
        }.onFailure { e ->
            e.report()
            TapIAPTracker.trackFail(
                action = "queryProductDetailsAsync",
                sessionId = currentSessionId,
                errorMessage = "onFailure: ${e.message}"
            )
            // Reached only when building the scope or launching throws. The listener then gets
            // ERROR with null lists.
            listener?.onProductDetailsResponse(
                TapPaymentResult(
                    responseCode = TapPaymentResponseCode.ERROR,
                    debugMessage = e.message
                ),
                null,
                null
            )
        }
    }

    /**
     * Fetches the purchases for clientId and the logged-in openId that have not been finished. If
     * either value is null or empty, nothing is requested, and the listener gets OK with an empty
     * list and the reason in debugMessage.
     */
    override fun queryUnfinishedPurchaseAsync(clientId: String?, listener: PurchasesResponseListener?) {
        currentSessionId = generateSessionId()
        val openId = TapPaymentLoginUtils.openId
        TapIAPTracker.trackStart(
            action = "queryUnfinishedPurchaseAsync",
            sessionId = currentSessionId
        )
        if (openId.isNullOrEmpty() || clientId.isNullOrEmpty()) {
            TapIAPTracker.trackFail(
                action = "queryUnfinishedPurchaseAsync",
                sessionId = currentSessionId,
                errorMessage = "openId($openId) is null or empty, or clientId($clientId) is null or empty"
            )
            listener?.onQueryPurchasesResponse(
                TapPaymentResult(
                    responseCode = TapPaymentResponseCode.OK,
                    debugMessage = "openId($openId) is null or empty, or clientId($clientId) is null or empty"
                ),
                mutableListOf()
            )
            return
        }

        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            // Here runCatching sits inside the coroutine, so it also covers the IO call and the
            // handling of its result. Anything thrown there is reported and turned into ERROR with
            // a null list.
            kotlin.runCatching {
                val result = withContext(Dispatchers.IO) {
                    IAPNet.Orders.queryUnfinished(clientId, openId)
                }
                result.onSuccess {
                    // A null response or a null list gives a result_count of "0" and hands an
                    // empty mutable list to the listener.
                    val list = it?.unfinishedPurchaseList?.map { item: PurchaseInternalBean ->
                        item.toApiBean()
                    }
                    TapIAPTracker.trackSuccess(
                        action = "queryUnfinishedPurchaseAsync",
                        sessionId = currentSessionId,
                        extra = mapOf("result_count" to (list?.size?.toString() ?: "0"))
                    )
                    listener?.onQueryPurchasesResponse(
                        TapPaymentResult(
                            responseCode = TapPaymentResponseCode.OK
                        ),
                        list ?: mutableListOf()
                    )
                }

                result.onFailure { throwable ->
                    throwable.report()
                    TapIAPTracker.trackFail(
                        action = "queryUnfinishedPurchaseAsync",
                        sessionId = currentSessionId,
                        errorMessage = "onFailure: ${throwable.message}"
                    )
                    if (throwable is PaymentException) {
                        listener?.onQueryPurchasesResponse(
                            throwable.to(),
                            null
                        )
                    } else {
                        listener?.onQueryPurchasesResponse(
                            TapPaymentResult(
                                responseCode = TapPaymentResponseCode.ERROR,
                                debugMessage = throwable.message
                            ),
                            null
                        )
                    }
                }
            }.onFailure { e ->
                e.report()
                TapIAPTracker.trackFail(
                    action = "queryUnfinishedPurchaseAsync",
                    sessionId = currentSessionId,
                    errorMessage = "catch exception: ${e.message}"
                )
                listener?.onQueryPurchasesResponse(
                    TapPaymentResult(
                        responseCode = TapPaymentResponseCode.ERROR,
                        debugMessage = e.message
                    ),
                    null
                )
            }
        }
    }

    var allowHardware = true

    /**
     * Marks a purchase as finished on the server using its id and purchaseToken, then reports the
     * purchase the server returns. Both values must be non-empty; otherwise the listener gets
     * ERROR synchronously with no purchase. The contract of isNullOrEmpty lets the compiler treat
     * both as non-null String below, which is how IAPNet.Orders.finish receives them.
     */
    override fun finishPurchaseAsync(
        params: FinishPurchaseParams?,
        listener: FinishPurchaseResponseListener?
    ) {
        currentSessionId = generateSessionId()
        val orderId = params?.id
        val purchaseToken = params?.purchaseToken
        TapIAPTracker.trackStart(
            action = "finishPurchaseAsync",
            sessionId = currentSessionId,
            extra = mapOf("order_id" to (orderId ?: ""))
        )

        if (orderId.isNullOrEmpty() || purchaseToken.isNullOrEmpty()) {
            TapIAPTracker.trackFail(
                action = "finishPurchaseAsync",
                sessionId = currentSessionId,
                errorMessage = "id orderToken purchaseToken, someone is null or empty"
            )
            listener?.onFinishPurchaseResponse(
                TapPaymentResult(
                    responseCode = TapPaymentResponseCode.ERROR,
                    debugMessage = "id orderToken purchaseToken, someone is null or empty"
                ),
                null
            )
            return
        }

        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            // As in queryUnfinishedPurchaseAsync, this runCatching wraps both the request and its
            // handling inside the coroutine.
            kotlin.runCatching {
                val result = withContext(Dispatchers.IO) {
                    IAPNet.Orders.finish(orderId, purchaseToken)
                }
                result.onSuccess {
                    // The response is converted before tracking. If the conversion throws, the
                    // success event is skipped and the outer onFailure reports ERROR instead.
                    val purchase = it.toApiBean()
                    TapIAPTracker.trackSuccess(
                        action = "finishPurchaseAsync",
                        sessionId = currentSessionId,
                        extra = mapOf("order_id" to orderId)
                    )
                    listener?.onFinishPurchaseResponse(
                        TapPaymentResult(
                            responseCode = TapPaymentResponseCode.OK
                        ),
                        purchase
                    )
                }

                result.onFailure { throwable ->
                    throwable.report()
                    TapIAPTracker.trackFail(
                        action = "finishPurchaseAsync",
                        sessionId = currentSessionId,
                        errorMessage = "onFailure: ${throwable.message}"
                    )
                    if (throwable is PaymentException) {
                        listener?.onFinishPurchaseResponse(
                            throwable.to(),
                            null
                        )
                    } else {
                        listener?.onFinishPurchaseResponse(
                            TapPaymentResult(
                                responseCode = TapPaymentResponseCode.ERROR,
                                debugMessage = throwable.message
                            ),
                            null
                        )
                    }
                }
            }.onFailure { e ->
                e.report()
                TapIAPTracker.trackFail(
                    action = "finishPurchaseAsync",
                    sessionId = currentSessionId,
                    errorMessage = "catch exception: ${e.message}"
                )
                listener?.onFinishPurchaseResponse(
                    TapPaymentResult(
                        responseCode = TapPaymentResponseCode.ERROR,
                        debugMessage = e.message
                    ),
                    null
                )
            }
        }
    }
}

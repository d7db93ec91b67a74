/*
 * Sends the checkout requests (provider params, payment config, create, pay, authorize, cancel,
 * confirm, refund) through one lazily created HTTP client and returns each outcome as a Kotlin
 * Result. Each request method builds a GET or a JSON POST, wraps it with newPaymentCall so the
 * response body is decoded into the expected bean, and awaits it with enqueueResult. A failed
 * response has its data decoded into TapHttpResponseError, and handleFailedResult maps that to a
 * PaymentException with an ErrorCode. authorize and confirmPaid run their request inside retry
 * keyed on ORDER_NOT_APPROVED, and confirmPaid also bounds the whole run with a timeout.
 */
package com.taptap.payment.core.net.impl

import android.text.TextUtils
import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.net.IPaymentNetExternal
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.bean.CreateTradeResponseBean
import com.taptap.payment.core.net.bean.PaymentConfigBean
import com.taptap.payment.core.net.bean.QueryPayInfoResponseBean
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapPriceBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpResponseHandler
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.http.param.AbsTapHttpParam
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.serializer
import org.json.JSONException
import org.json.JSONObject

internal class PaymentSDKNetImpl : IPaymentNetExternal {

    /**
     * Built on first use by invoking the factory object's invoke operator; mode NONE means the
     * initializer takes no lock.
     */
    internal val httpClient by lazy(mode = LazyThreadSafetyMode.NONE) {
        HttpClientFactory()()
    }

    /**
     * Turns a server error body into a PaymentException; the error string picks the ErrorCode, and
     * msg becomes the message, or "" when it is null.
     */
    fun TapHttpResponseError?.handleFailedResult(): Throwable {
        return if (this == null) {
            // 非预期错误，服务端没有按规范下发错误体，大概率是 SDK 版本过低
            PaymentException(
                ErrorCode.INTERNAL_SERVER_ERROR,
                "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
            )
        } else {
            // For "business_code_error" a missing code is passed to fromInt as -1, and whenever
            // fromInt yields null the code falls back to NETWORK_ERROR; unrecognized error strings
            // become INTERNAL_SERVER_ERROR.
            val errorCode = when (error) {
                "business_code_error" -> ErrorCode.fromInt(code ?: -1) ?: ErrorCode.NETWORK_ERROR
                "access_denied" -> ErrorCode.NOT_LOGIN
                "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                else -> ErrorCode.INTERNAL_SERVER_ERROR
            }
            PaymentException(errorCode, msg ?: "")
        }
    }

    /**
     * Reified so that both the error decoder and the body decoder below resolve serializers for
     * the concrete T at each call site; retries are configured as NoneRetry for every call made
     * here.
     */
    inline fun <reified T : Any> AbsTapHttpParam<*>.newPaymentCall(): TapHttpCall<T> {
        return TapHttpCall<T>(
            this,
            TapHttpParser.SdkDefaultParser<T>(
                object : ITapHttpResponseHandler<T> {
                    override fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<T>? {
                        return when (response?.success) {
                            // a successful response yields no error result here
                            true -> null

                            // On failure the response data is decoded as a TapHttpResponseError;
                            // if that throws, the exception is only logged and error stays null.
                            false -> {
                                var error: TapHttpResponseError? = null
                                val data: JsonElement? = response?.data
                                if (data != null) {
                                    try {
                                        val json = TapJson.json
                                        error = json.decodeFromJsonElement(
                                            json.serializersModule.serializer<TapHttpResponseError?>(),
                                            data
                                        )
                                    } catch (e: Exception) {
                                        TapLogger.loge("TapJson", throwable = e)
                                    }
                                }
                                // A null error, from missing data or a failed decode, falls back
                                // to INTERNAL_SERVER_ERROR with "Unknown error".
                                Result.failure<T>(
                                    error?.handleFailedResult()
                                        ?: PaymentException(
                                            ErrorCode.INTERNAL_SERVER_ERROR,
                                            "Unknown error"
                                        )
                                )
                            }

                            else -> {
                                // Reached when the response itself is null or its success flag is
                                // null.
                                Result.failure<T>(
                                    PaymentException(ErrorCode.INTERNAL_SERVER_ERROR, "Unknown error")
                                )
                            }
                        }
                    }
                },
                { data: JsonObject -> TapJson.json.decodeFromJsonElement<T>(data) }
            ),
            TapHttpRetry.NoneRetry()
        )
    }

    /**
     * GET with no body; the JSON data is decoded straight into ProviderParamsListBean.
     */
    override suspend fun getProviderParams(): Result<ProviderParamsListBean> {
        return httpClient.get("/checkout/v1/params")
            .newPaymentCall<ProviderParamsListBean>()
            .enqueueResult()
    }


    override suspend fun getPaymentConfig(): Result<PaymentConfigBean> {
        return httpClient.get("/checkout/v1/payments-config")
            .newPaymentCall<PaymentConfigBean>()
            .enqueueResult()
    }

    @Throws(JSONException::class)
    override suspend fun createTrade(
        createTradeRequestBean: CreateTradeRequestBean,
    ): Result<CreateTradeResponseBean> {
        return httpClient
            .postJson("/checkout/v1/create")
            .addBody(
                JSONObject().apply {
                    // A null merchantId is sent as an empty string, unlike cancel and refund,
                    // which leave that key out.
                    put("merchant_id", createTradeRequestBean.merchantId ?: "")
                    put("reference_order_id", createTradeRequestBean.referenceOrderId)
                    // The enum constant's name is sent, so renaming a constant changes the value
                    // on the wire.
                    put("type", createTradeRequestBean.type.name)
                    put("method", createTradeRequestBean.method)
                    put(
                        "method_type",
                        createTradeRequestBean.methodType
                    )
                    // The price is serialized with TapJson and re-parsed into an org.json object;
                    // a null price encodes to "null", which JSONObject rejects, so the catch
                    // returns null.
                    put(
                        "price",
                        try {
                            val json = TapJson.json
                            JSONObject(
                                json.encodeToString(
                                    json.serializersModule.serializer<TapTapPriceBean?>(),
                                    createTradeRequestBean.price
                                )
                            )
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            // org.json put with a null value removes the key, so a price that
                            // fails to convert is left out of the body rather than sent as null.
                            null
                        }
                    )
                    put("description", createTradeRequestBean.description ?: "")
                    put("extra", createTradeRequestBean.extra ?: "")
                    // TextUtils.isEmpty is true for both null and "", so these optional fields are
                    // only sent when they have text.
                    if (!TextUtils.isEmpty(createTradeRequestBean.methodHash)) {
                        put(
                            "method_hash",
                            createTradeRequestBean.methodHash
                        )
                    }
                    if (!TextUtils.isEmpty(createTradeRequestBean.deviceData)) {
                        put(
                            "device_data",
                            createTradeRequestBean.deviceData
                        )
                    }
                    if (!TextUtils.isEmpty(
                            createTradeRequestBean.paramsReturnUrl
                        )
                    ) {
                        put(
                            "params_return_url",
                            createTradeRequestBean.paramsReturnUrl
                        )
                    }
                }
            )
            .newPaymentCall<CreateTradeResponseBean>()
            .enqueueResult()
    }

    override suspend fun queryPayInfo(
        queryInfoRequestBean: TapTapQueryInfoRequestBean,
    ): Result<QueryPayInfoResponseBean> {
        return httpClient
            .postJson("/checkout/v1/pay")
            .addBody(
                JSONObject().apply {
                    // Unlike the fields below, transaction_id is put unconditionally.
                    put("transaction_id", queryInfoRequestBean.transactionId)
                    if (!TextUtils.isEmpty(queryInfoRequestBean.method)) {
                        put("method", queryInfoRequestBean.method)
                    }
                    // methodType is tested only for null, so any non-null value is sent, while the
                    // string fields are also skipped when empty.
                    if (queryInfoRequestBean.methodType != null) {
                        put("method_type", queryInfoRequestBean.methodType)
                    }
                    if (!TextUtils.isEmpty(
                            queryInfoRequestBean.methodHash
                        )
                    ) {
                        put(
                            "method_hash",
                            queryInfoRequestBean.methodHash
                        )
                    }
                    // A null tradePaymentParams makes the safe call yield null, which isEmpty
                    // treats as empty, so device_data and params_return_url are both omitted.
                    if (!TextUtils.isEmpty(
                            queryInfoRequestBean.tradePaymentParams?.deviceData
                        )
                    ) {
                        put(
                            "device_data",
                            queryInfoRequestBean.tradePaymentParams?.deviceData
                        )
                    }
                    if (!TextUtils.isEmpty(
                            queryInfoRequestBean.tradePaymentParams?.returnUrl
                        )
                    ) {
                        put(
                            "params_return_url",
                            queryInfoRequestBean.tradePaymentParams?.returnUrl
                        )
                    }
                }
            )
            .newPaymentCall<QueryPayInfoResponseBean>()
            .enqueueResult()
    }

    override suspend fun authorize(
        transactionId: String,
        paramsNonce: String
    ): Result<TapTapTransaction> {
        // The request is built inside the block handed to retry, so every run of that block starts
        // with a fresh request body.
        return retry(ErrorCode.ORDER_NOT_APPROVED) {
            httpClient
                .postJson("/checkout/v1/authorize")
                .addBody(
                    JSONObject().apply {
                        put("transaction_id", transactionId)
                        put("params_nonce", paramsNonce)
                    })
                .newPaymentCall<TapTapTransaction>()
                .enqueueResult()
        }
    }

    override suspend fun cancel(
        merchantId: String?,
        transactionId: String?,
        referenceOrderId: String?,
    ): Result<TapTapTransaction> {
        return httpClient
            .postJson("/checkout/v1/cancel")
            .addBody(
                JSONObject().apply {
                    // isNullOrBlank skips null, empty and whitespace-only ids, so with all three
                    // blank the body is an empty JSON object.
                    if (!merchantId.isNullOrBlank()) put("merchant_id", merchantId)
                    if (!transactionId.isNullOrBlank()) put("transaction_id", transactionId)
                    if (!referenceOrderId.isNullOrBlank()) put("reference_order_id", referenceOrderId)
                }
            )
            .newPaymentCall<TapTapTransaction>()
            .enqueueResult()
    }

    override suspend fun confirmPaid(
        merchantId: String?,
        transactionId: String?,
        referenceOrderId: String?,
        timeout: Long,
    ): Result<TapTapTransaction> {
        // Only null is rejected here. A blank id passes this check and is then left out of the
        // request body.
        if (transactionId == null && referenceOrderId == null) {
            // Rejected locally with PAYMENT_PARAMS_ERROR; no request is sent.
            return PaymentException(
                ErrorCode.PAYMENT_PARAMS_ERROR,
                "Confirm Purchase transactionId and referenceOrderId is null"
            ).let {
                Result.failure(it)
            }
        }
        // withTimeoutOrNull takes milliseconds and returns null when time runs out, including at
        // once for a timeout of 0 or less; that null becomes ORDER_VERIFY_ERROR with "Confirm
        // Purchase timeout".
        return withTimeoutOrNull(timeout) {
            retry(ErrorCode.ORDER_NOT_APPROVED) {
                // retry runs inside the timeout, so the limit covers all attempts together and not
                // each one separately.
                confirmPaidRequest(merchantId, transactionId, referenceOrderId)
            }
        } ?: Result.failure(PaymentException(ErrorCode.ORDER_VERIFY_ERROR, "Confirm Purchase timeout"))
    }

    @Throws(JSONException::class)
    override suspend fun refund(
        merchantId: String?,
        transactionId: String?,
        referenceOrderId: String?,
    ): Result<TapTapTransaction> {
        // Builds its body the same way as cancel: each id is sent only when it is non-blank, and
        // only the endpoint differs.
        return httpClient
            .postJson("/checkout/v1/refund")
            .addBody(
                JSONObject().apply {
                    if (!merchantId.isNullOrBlank()) {
                        put("merchant_id", merchantId)
                    }
                    if (!transactionId.isNullOrBlank()) {
                        put("transaction_id", transactionId)
                    }
                    if (!referenceOrderId.isNullOrBlank()) {
                        put("reference_order_id", referenceOrderId)
                    }
                }
            )
            .newPaymentCall<TapTapTransaction>()
            .enqueueResult()
    }
}

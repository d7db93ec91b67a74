/*
 * Sends checkout requests to the payment service and turns the responses into Result values.
 * checkout builds a JSON body from the optional params, posts it through the shared client and
 * decodes a CheckoutBean. newPaymentCall applies the same response handling to any other request
 * and decoded type. In both paths a successful response is left to the decoder. A failed response
 * is decoded as TapHttpResponseError, and handleFailedResult maps it to a PaymentException with an
 * ErrorCode. Neither path retries.
 */
package com.taptap.payment.checkout.net

import android.text.TextUtils

import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.checkout.net.bean.CheckoutBean
import com.taptap.payment.protocol.config.TapPaymentConfig
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpResponseHandler
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.http.param.AbsTapHttpParam
import com.taptap.sdk.kit.internal.json.TapJson

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

import org.json.JSONObject

object CheckOutNet {
    /**
     * The client is built once, on first access, without synchronization. The logging flag is read
     * from the payment config at that moment, and every call made here shares this client with
     * authorization enabled.
     */
    val httpClient by lazy(LazyThreadSafetyMode.NONE) {
        TapHttp.newBuilder("TapPayment", "4.10.5")
            .setLogEnable(TapPaymentConfig.enableLog).enableAuthorization().build()
    }

    suspend fun checkout(
        params: TapTapCheckOutParams?
    ): Result<CheckoutBean> {

        val param = httpClient.postJson("/checkout/v1/payments")
        val tmpBody = JSONObject()
        // Each text field is written only when it is neither null nor empty. An empty merchantId,
        // for example, is left out of the body rather than sent as an empty value.
        if (!TextUtils.isEmpty(params?.merchantId)) {
            tmpBody.put("merchant_id", params?.merchantId ?: "")
        }
        if (!TextUtils.isEmpty(params?.referenceOrderId)) {
            tmpBody.put("reference_order_id", params?.referenceOrderId ?: "")
        }
        if (!TextUtils.isEmpty(params?.extra)) {
            tmpBody.put("extra", params?.extra ?: "")
        }
        if (!TextUtils.isEmpty(params?.description)) {
            tmpBody.put("description", params?.description ?: "")
        }

        // Price and goods detail are serialized with the SDK's JSON setup and then parsed back
        // into org.json objects. This makes them nest in the body as JSON objects rather than
        // quoted strings.
        params?.totalPrice?.let {
            val price = try {
                TapJson.json.encodeToString(it)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
            tmpBody.put("price", JSONObject(price ?: ""))
        }
        params?.goodsDetail?.let {
            val goodsDetail = try {
                TapJson.json.encodeToString(it)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
            tmpBody.put("goods_detail", JSONObject(goodsDetail ?: ""))
        }

        // This sends the enum constant's name. When params or businessType is null, the value is
        // null, and org.json's put removes the key for a null value, so no type is sent.
        tmpBody.put("type", params?.businessType?.name)
        val bodyParam = param.addBody(tmpBody)

        val parserHandle = object : ITapHttpResponseHandler<CheckoutBean> {
            override fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<CheckoutBean>? {
                // A null response or a null success flag falls to the else branch. That branch
                // yields INTERNAL_SERVER_ERROR with "Unknown error".
                return when (response?.success) {
                    true -> {
                        null // success is handled by the decoder
                    }

                    false -> {
                        // The data may be missing or may not match TapHttpResponseError. Either
                        // case gives null, which leads to the generic "Unknown error" failure.
                        val errorResp = response.data?.let {
                            try {
                                TapJson.json.decodeFromJsonElement<TapHttpResponseError>(it)
                            } catch (e: Exception) {
                                TapLogger.loge("TapJson", throwable = e)
                                null
                            }
                        }
                        if (errorResp != null) {
                            val e = handleFailedResult(errorResp)
                            Result.failure<CheckoutBean>(e)
                        } else {
                            Result.failure(
                                PaymentException(
                                    ErrorCode.INTERNAL_SERVER_ERROR, "Unknown error"
                                )
                            )
                        }
                    }

                    else -> {
                        Result.failure(
                            PaymentException(
                                ErrorCode.INTERNAL_SERVER_ERROR, "Unknown error"
                            )
                        )
                    }
                }
            }
        }
        // If the body is absent or does not decode as CheckoutBean, the decoder logs the exception
        // and returns null.
        val parser = TapHttpParser.SdkDefaultParser<CheckoutBean>(
            handler = parserHandle,
            decoder = {
                it?.let {
                    try {
                        TapJson.json.decodeFromJsonElement<CheckoutBean>(it)
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                        null
                    }
                }
            }
        )
        // No retry policy is set, so a failed payment POST is not resent automatically.
        val retry = TapHttpRetry.NoneRetry()
        return TapHttpCall<CheckoutBean>(bodyParam, parser, retry).enqueueResult()
    }


    /**
     * Picks an ErrorCode from the server's error string and keeps the server's msg, or an empty
     * string when msg is null. For example, "business_code_error" with code 1234 becomes
     * ErrorCode.fromInt(1234), and falls back to NETWORK_ERROR when that lookup returns null. A
     * null code is looked up as -1. The null-input branch is reached only by direct callers,
     * because both handlers here pass a non-null value.
     */
    fun handleFailedResult(e: TapHttpResponseError?): Throwable {
        if (e == null) {
            return PaymentException(
                ErrorCode.INTERNAL_SERVER_ERROR,
                "Serialization exception, perhaps you should upgrade your version of TapPayment SDK.",
            )
        }
        val errorCode = when (e.error) {
            "invalid_time" -> {
                ErrorCode.TIME_NOT_SYNC
            }

            "access_denied" -> {
                ErrorCode.NOT_LOGIN
            }
            "business_code_error" -> {
                ErrorCode.fromInt(e.code?:-1) ?: ErrorCode.NETWORK_ERROR
            }


            else -> {
                ErrorCode.INTERNAL_SERVER_ERROR
            }
        }

        return PaymentException(
            errorCode,
            e.msg ?: "",
        )
    }

    /**
     * An extension on any request param that builds a TapHttpCall using the same handler, decoder
     * and no-retry policy as checkout, but decoding into T. It returns the call without running
     * it, unlike checkout, which returns the result of enqueueResult. T is reified so
     * decodeFromJsonElement can resolve T's serializer at each call site.
     */
    inline fun <reified T> AbsTapHttpParam<*>.newPaymentCall(): TapHttpCall<T> {
        val parserHandle = object : ITapHttpResponseHandler<T> {

            override fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<T>? {
                return when (response?.success) {
                    true -> {
                        null // success is handled by the decoder
                    }

                    false -> {
                        val errorResp = response.data?.let {
                            try {
                                TapJson.json.decodeFromJsonElement<TapHttpResponseError>(it)
                            } catch (e: Exception) {
                                TapLogger.loge("TapJson", throwable = e)
                                null
                            }
                        }
                        if (errorResp != null) {
                            val e = handleFailedResult(errorResp)
                            Result.failure<T>(e)
                        } else {
                            Result.failure(
                                PaymentException(
                                    ErrorCode.INTERNAL_SERVER_ERROR, "Unknown error"
                                )
                            )
                        }
                    }

                    else -> {
                        Result.failure(
                            PaymentException(
                                ErrorCode.INTERNAL_SERVER_ERROR, "Unknown error"
                            )
                        )
                    }
                }
            }
        }

        val parser = TapHttpParser.SdkDefaultParser<T>(
            handler = parserHandle,
            decoder = {
                it?.let {
                    try {
                        // When decoding fails, for example because the body lacks a field that T
                        // requires, the exception is logged and null is returned.
                        TapJson.json.decodeFromJsonElement<T>(it)
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                        null
                    }
                }
            }
        )
        val retry = TapHttpRetry.NoneRetry()
        return TapHttpCall<T>(this, parser, retry)
    }
}

/*
 * Builds the payment HTTP calls on one lazily created client, decoding JSON success bodies into
 * beans and turning server error bodies into PaymentException. Orders and Products each build a
 * POST with a JSON body or a GET with query parameters, wrap it with newPaymentCall and run it
 * with enqueueResult. Calls made through newPaymentCall do not retry on their own. Orders.get
 * alone retries, through retry, and puts one overall timeout around all of its attempts.
 */
package com.taptap.payment.iap.net

import android.text.TextUtils
import com.taptap.payment.checkout.net.bean.CreateOrderRequestBean
import com.taptap.payment.checkout.net.bean.UnfinishedOrderListBean
import com.taptap.payment.iap.api.bean.ProductDetailListBean
import com.taptap.payment.protocol.bean.PurchaseInternalBean
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.utils.TapPaymentLoginUtils
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.http.param.AbsTapHttpParam
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement
import org.json.JSONObject
import java.io.IOException

internal object IAPNet {
    /**
     * Created on first access, and LazyThreadSafetyMode.NONE puts no locking around that creation.
     */
    val httpClient: TapHttp by lazy(LazyThreadSafetyMode.NONE) { TapHttpClientFactory() }

    /**
     * A null error means no error bean could be read from the response, so it becomes
     * INTERNAL_SERVER_ERROR with a hint about the SDK version.
     */
    fun handleFailedResult(e: TapHttpResponseError?): Throwable {
        if (e == null) {
            return PaymentException(
                ErrorCode.INTERNAL_SERVER_ERROR,
                "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
            )
        }
        // Only business_code_error reads the numeric code. A null code becomes -1, and a code that
        // fromInt cannot map falls back to NETWORK_ERROR. Unknown error strings and a null error
        // both give INTERNAL_SERVER_ERROR.
        val errorCode: ErrorCode = when (e.error) {
            "invalid_time" -> ErrorCode.TIME_NOT_SYNC
            "access_denied" -> ErrorCode.NOT_LOGIN
            "business_code_error" -> ErrorCode.fromInt(e.code?.toInt() ?: -1) ?: ErrorCode.NETWORK_ERROR
            null -> ErrorCode.INTERNAL_SERVER_ERROR
            else -> ErrorCode.INTERNAL_SERVER_ERROR
        }
        // A missing server message becomes an empty string, so the exception always has a non-null
        // message.
        return PaymentException(
            errorCode,
            e.msg ?: "",
        )
    }

    /**
     * Must be inline and reified so that T is still known when decoding. Success bodies are
     * decoded into T, and failures go through handleFailedResult. NoneRetry is used, so any
     * retrying has to come from retry.
     */
    inline fun <reified T> AbsTapHttpParam<*>.newPaymentCall(): TapHttpCall<T> {
        return TapHttpCall(
            this,
            TapHttpParser.SdkDefaultParser(
                { element: JsonElement -> TapJson.json.decodeFromJsonElement<T>(element) },
                { error: TapHttpResponseError? -> handleFailedResult(error) }
            ),
            TapHttpRetry.NoneRetry()
        )
    }

    /**
     * Runs [function] up to four times and returns the first successful result.
     * Failures with [code] or an [IOException] wait before the next attempt, starting at one second
     * and doubling up to two seconds; any other failure is returned at once, and the last result
     * when no attempt succeeds.
     */
    suspend fun <T> retry(code: ErrorCode? = null, function: suspend () -> Result<T>): Result<T> {
        val times = 4
        val maxDelay = 2000L
        val factor = 2.0
        // Traced for four retryable failures: waits of 1000, 2000, 2000 and 2000 ms. The fourth
        // attempt also waits before its result is returned, so this adds up to about 7 seconds of
        // delay.
        var currentDelay = 1000L
        var lastResult: Result<T>? = null
        for (index in 0 until times) {
            val result = function()
            val exception = result.exceptionOrNull()
            if (exception != null) {
                // Only the given code or an IOException causes a wait and another try. Any other
                // failure is returned at once.
                val isExpectedCode = code != null && exception is PaymentException && exception.code == code
                if (isExpectedCode || exception is IOException) {
                    delay(currentDelay)
                    currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
                } else {
                    return result
                }
            }
            lastResult = result
            if (result.isSuccess) {
                return result
            }
        }

        return lastResult ?: Result.failure(PaymentException(ErrorCode.NETWORK_ERROR, "Network error"))
    }

    object Orders {
        suspend fun create(bean: CreateOrderRequestBean): Result<PurchaseInternalBean> {
            val body = JSONObject()
            body.put("goods_open_id", bean.item)
            // extra is sent only when it is non-empty. The ?: "" is there only to satisfy the
            // nullable type.
            if (!TextUtils.isEmpty(bean.extra)) {
                body.put("extra", bean.extra ?: "")
            }
            return IAPNet.httpClient.postJson("/order/v2/create")
                .addBody(body)
                .newPaymentCall<PurchaseInternalBean>()
                .enqueueResult()
        }

        suspend fun finish(orderId: String, purchaseToken: String): Result<PurchaseInternalBean> {
            val param = IAPNet.httpClient.postJson("/order/v1/finish")
            val body = JSONObject()
            body.put("order_id", orderId)
            body.put("purchase_token", purchaseToken)
            return param.addBody(body)
                .newPaymentCall<PurchaseInternalBean>()
                .enqueueResult()
        }

        /**
         * The timeout covers every attempt and every delay inside retry. With the 10 second
         * default, the retries can use up to about 7 seconds of waiting alone. When time runs out,
         * the result is a failure with ORDER_VERIFY_ERROR. ORDER_VERIFY_ERROR is passed as the
         * retryable code, so that error leads to another lookup instead of returning at once.
         */
        suspend fun get(orderId: String, timeoutMillis: Long = 10_000): Result<PurchaseInternalBean> {
            return withTimeoutOrNull(timeoutMillis) {
                retry(ErrorCode.ORDER_VERIFY_ERROR) { getOrderDetail(orderId) }
            } ?: Result.failure(PaymentException(ErrorCode.ORDER_VERIFY_ERROR, "Confirm Purchase timeout"))
        }

        suspend fun close(orderId: String): Result<JsonElement> {
            val param = IAPNet.httpClient.postJson("/order/v1/close")
            val body = JSONObject()
            body.put("order_id", orderId)
            return param.addBody(body)
                .newPaymentCall<JsonElement>()
                .enqueueResult()
        }

        /**
         * client_id and open_id are sent as query parameters on a GET request, with no body.
         */
        suspend fun queryUnfinished(clientId: String, openId: String): Result<UnfinishedOrderListBean> =
            IAPNet.httpClient.get("/order/v1/unfinished-list")
                .addQuery("client_id", clientId)
                .addQuery("open_id", openId)
                .newPaymentCall<UnfinishedOrderListBean>()
                .enqueueResult()
    }

    object Products {
        /**
         * The coroutineScope here wraps a single call, so its result is the same as calling
         * queryBatch directly.
         */
        suspend fun query(productIds: Array<String>, clientId: String?): Result<ProductDetailListBean> {
            return coroutineScope {
                queryBatch(productIds, clientId)
            }
        }

        /**
         * The product ids are joined with commas, so ["a","b"] is sent as "a,b". A null clientId
         * is sent as an empty value. open_id is read from TapPaymentLoginUtils each time this is
         * called.
         */
        internal suspend fun queryBatch(productIds: Array<String>, clientId: String?): Result<ProductDetailListBean> =
            IAPNet.httpClient.get("/iap/v1/products")
                .addQuery("product_ids", productIds.joinToString(","))
                .addQuery("client_id", clientId ?: "")
                .addQuery("open_id", TapPaymentLoginUtils.openId)
                .newPaymentCall<ProductDetailListBean>()
                .enqueueResult()
    }
}

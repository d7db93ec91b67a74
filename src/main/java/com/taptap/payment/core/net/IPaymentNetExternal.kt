/*
 * Declares the network operations of the payment core: fetching provider parameters and payment
 * config, creating and querying trades, and authorizing, confirming, cancelling or refunding a
 * transaction. Each operation suspends and reports its outcome as a Result, so callers inspect
 * success or failure instead of catching, although createTrade and refund also declare
 * JSONException. The default retry helper can wrap any of these calls. It re-runs a block on I/O
 * failures, or on a PaymentException whose code matches the one given, with a short capped backoff
 * between attempts.
 */
package com.taptap.payment.core.net

import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.bean.CreateTradeResponseBean
import com.taptap.payment.core.net.bean.PaymentConfigBean
import com.taptap.payment.core.net.bean.QueryPayInfoResponseBean
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import java.io.IOException
import kotlinx.coroutines.delay
import org.json.JSONException

interface IPaymentNetExternal {

    suspend fun getProviderParams(): Result<ProviderParamsListBean>

    suspend fun getPaymentConfig(): Result<PaymentConfigBean>

    @Throws(JSONException::class)
    suspend fun createTrade(
        request: CreateTradeRequestBean
    ): Result<CreateTradeResponseBean>

    suspend fun queryPayInfo(
        request: TapTapQueryInfoRequestBean
    ): Result<QueryPayInfoResponseBean>

    suspend fun authorize(
        transactionId: String,
        paramsNonce: String
    ): Result<TapTapTransaction>

    /**
     * When callers omit it, timeout is 10000; each implementation decides how the value is
     * applied.
     */
    suspend fun confirmPaid(
        merchantId: String?,
        transactionId: String?,
        referenceOrderId: String?,
        timeout: Long = 10000L
    ): Result<TapTapTransaction>

    suspend fun cancel(
        merchantId: String?,
        transactionId: String?,
        referenceOrderId: String?
    ): Result<TapTapTransaction>

    @Throws(JSONException::class)
    suspend fun refund(
        merchantId: String?,
        transactionId: String?,
        referenceOrderId: String?
    ): Result<TapTapTransaction>

    /**
     * Runs block up to four times, returning the first success or a failure that is not retried at
     * once or, after the final attempt, the last failure.
     */
    suspend fun <T> retry(
        errorCode: ErrorCode? = null,
        block: suspend () -> Result<T>
    ): Result<T> {
        val maxAttempts = 4
        // The wait doubles from 1000 up to a 2000 cap, so the first retry waits 1000 and each
        // later one waits 2000.
        var delayMs = 1000L
        var last: Result<T>? = null

        repeat(maxAttempts) {
            val result = block()
            last = result

            // A success ends the loop at once, so later attempts never run.
            if (result.isSuccess) return result

            val exception = result.exceptionOrNull()
            val shouldRetry = when {
                // A PaymentException is retried only if the caller passed errorCode and the codes
                // match; with the default null, only IOException failures are retried.
                exception is PaymentException && errorCode != null && exception.code == errorCode -> true
                exception is IOException -> true
                else -> false
            }

            // Only matching errors back off before the next attempt; others are returned at once
            if (shouldRetry) {
                delay(delayMs)
                delayMs = (delayMs * 2).coerceAtMost(2000L)
            } else {
                return result
            }
        }

        // Since maxAttempts is above zero, last is always set by this point, so the NETWORK_ERROR
        // fallback only covers a loop that never ran.
        return last ?: Result.failure(
            PaymentException(
                ErrorCode.NETWORK_ERROR,
                "Network error"
            )
        )
    }
}

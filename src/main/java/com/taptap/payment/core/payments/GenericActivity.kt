/*
 * Runs an external payment step and reports its outcome. On the first resume it opens the URL from
 * the launch intent in a browsable app and drops that extra. When the app later returns to the
 * foreground, the lifecycle callback runs processPayment again. That second pass either checks the
 * redirect URI and authorizes its auth code through PaymentNetProxy, or reports success directly.
 * Every outcome ends in returnResult, which passes the error or null to genericResultCallback and
 * finishes the activity; the coroutine scope is cancelled in onDestroy.
 */
package com.taptap.payment.core.payments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.taptap.payment.core.R
import com.taptap.payment.core.net.impl.PaymentNetProxy
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.track.TapPaymentTechnologyTrack
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleCallbacks
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.kit.internal.utils.localize.TapLocalizeUtil
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GenericActivity : Activity() {
    /**
     * Set after the first onResume so later resumes do not start the flow again; any further
     * processPayment runs come from the foreground callback.
     */
    private var hasResumed = false

    private var orderId: String? = null
    private var method: String? = null
    private var needAuthCode: Boolean = false
    /**
     * Name of the query parameter that holds the auth code in the redirect URI; it stays
     * "authCode" unless the launch intent supplies another name.
     */
    private var authKey: String = "authCode"

    private val job = SupervisorJob()
    /**
     * Coroutines run on the main thread and are tied to job, so cancelling job in onDestroy stops
     * any pending delay or authorization. Being a SupervisorJob, one failed child does not cancel
     * the others.
     */
    private val scope = CoroutineScope(job + Dispatchers.Main)

    /**
     * Cleared on background and set on foreground, so the delayed check below can tell whether the
     * app left the foreground again.
     */
    internal val shouldExecuteForeground = AtomicBoolean(true)

    private val lifecycleCallbacks = object : TapActivityLifecycleCallbacks {
        override fun onBackground(context: Context) {
            super.onBackground(context)
            shouldExecuteForeground.set(false)
        }

        override fun onForeground(context: Context) {
            super.onForeground(context)
            shouldExecuteForeground.set(true)
            // Give the app a moment after returning to the foreground before resuming the payment flow
            scope.launch {
                delay(1000)
                // If the app went to the background again within the 1000 ms, the flag is false
                // and this pass is skipped.
                if (shouldExecuteForeground.get()) {
                    processPayment()
                }
            }
        }
    }

    public override fun attachBaseContext(newBase: Context) {
        // Strings such as the payment-failed message are resolved through this localized context.
        super.attachBaseContext(TapLocalizeUtil.wrapperContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and removed in onDestroy, so the callback only drives processPayment
        // while this activity exists.
        TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(lifecycleCallbacks)

        intent.extras?.getString(GenericPayment.ARG_TRANSACTION_KEY)?.let {
            orderId = it
        }

        intent.extras?.getString(GenericPayment.ARG_METHOD_KEY)?.let {
            method = it
        }

        intent.extras?.let { extras ->
            needAuthCode = extras.getBoolean(GenericPayment.ARG_NEED_AUTH_CODE_KEY, false)
        }

        // The default applies when the extra is absent, so authKey keeps "authCode" in that case.
        intent.extras?.let { extras ->
            extras.getString(
                GenericPayment.ARG_GENERIC_AUTH_KEY_STRING, "authCode"
            )?.let {
                authKey = it
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
        TapActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the intent makes processPayment read intent.data from the redirect intent, not
        // from the original launch intent.
        setIntent(intent)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        this.orderId = savedInstanceState.getString("order")
        this.method = savedInstanceState.getString("method")
        this.needAuthCode = savedInstanceState.getBoolean("needAuthCode", false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // authKey is not stored here, so after a restore it keeps whatever onCreate set.
        outState.putString("order", orderId)
        outState.putString("method", method)
        outState.putBoolean("needAuthCode", needAuthCode)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        if (hasResumed) return
        processPayment()
        hasResumed = true
    }

    internal fun processPayment() {
        // The first pass finds the URL and opens it; the next pass finds it removed and moves on
        // to result handling.
        val url = intent.extras?.getString(GenericPayment.ARG_URL_KEY)
        if (url != null) {
            TapPaymentTechnologyTrack.PaymentDuration.openUrlTime()
            val openUrlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            openUrlIntent.addCategory(Intent.CATEGORY_BROWSABLE)
            startActivity(openUrlIntent)
            // Without this removal, every foreground return would reopen the payment page instead
            // of finishing.
            intent.removeExtra(GenericPayment.ARG_URL_KEY)
            return
        }

        if (orderId == null) {
            TapPaymentTechnologyTrack.PaymentDuration.endType(
                "payment_activity_intent_data_null",
                "orderId is null"
            )
            return returnResult(PaymentException(ErrorCode.PAYMENT_FAILED, getString(R.string.page_purchase_on_payment_failed)))
        }

        if (needAuthCode) {
            processAutoDebitAdd()
        } else {
            processCheckOut()
        }
        // Both branches only launch coroutines or return early, so this timing is recorded before
        // any network request completes.
        TapPaymentTechnologyTrack.PaymentDuration.returnUrlTime()
    }

    private fun processAutoDebitAdd() {
        val url = Uri.parse(GenericPayment.RESULT_URL)
        if (this.intent.data == null) {
            TapPaymentTechnologyTrack.PaymentDuration.endType(
                "return_data_is_null",
                "Intent data is null"
            )
            return returnResult(
                PaymentException(ErrorCode.PAYMENT_FAILED, "Intent data is null")
            )
        }
        val returnData = this.intent.data
        // Only accept redirects that point back to the expected result URL
        if (returnData == null || returnData.scheme != url.scheme || returnData.host != url.host || returnData.path != url.path) {
            TapPaymentTechnologyTrack.PaymentDuration.endType(
                "return_data_is_un_law_full",
                "return_data_is_un_law_full"
            )
            return returnResult(PaymentException(ErrorCode.PAYMENT_FAILED, getString(R.string.page_purchase_on_payment_failed)))
        }
        val authCode =
            returnData.getQueryParameter(
                authKey
            )
        if (authCode == null) {
            TapPaymentTechnologyTrack.PaymentDuration.endType(
                "return_data_auth_code_is_null",
                "return_data_auth_code_is_null"
            )
            return returnResult(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    getString(R.string.page_purchase_on_payment_failed)
                )
            )
        }
        scope.launch {
            TapPaymentTechnologyTrack.PaymentDuration.confirmPurchaseRequestTime()
            // processPayment has already rejected a null orderId, so the empty-string fallback
            // only satisfies the type.
            PaymentNetProxy.authorize(orderId ?: "", authCode)
                .onFailure {
                    TapPaymentTechnologyTrack.PaymentDuration.endType(
                        "confirm_error",
                        it.message ?: ""
                    )
                    // The failure, including its message, is handed to the callback as the error.
                    withContext(Dispatchers.Main) { returnResult(it) }
                }.onSuccess {
                    withContext(Dispatchers.Main) { returnResult(null) }
                }
        }
    }

    private fun processCheckOut() {
        scope.launch {
            TapPaymentTechnologyTrack.PaymentDuration.confirmPurchaseRequestTime()
            // The checkout path makes no network call and always reports success.
            withContext(Dispatchers.Main) { returnResult(null) }
        }
    }

    internal fun returnResult(e: Throwable?) {
        // When no callback is set, the result is dropped, but the activity still finishes.
        genericResultCallback?.onResult(e)
        finish()
    }
}

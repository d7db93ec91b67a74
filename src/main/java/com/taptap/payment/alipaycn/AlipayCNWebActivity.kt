/*
 * Hosts the Alipay H5 checkout in a WebView and turns its outcome into a single result for the
 * waiting payment. The page URL comes from the EXTRA_ALIPAY_PAY_URL extra. Every navigation is
 * first offered to the Alipay PayTask interceptor, and anything it declines is sent to an external
 * browser. Outcomes arrive by four routes: the SDK result code through payResult, a main-frame
 * load error, the back key, or coming back to this activity after the browser was opened. Each
 * route ends in returnResult, which passes the error or null to alipayCNResultCallback and
 * finishes the activity.
 */
package com.taptap.payment.alipaycn

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alipay.sdk.app.H5PayCallback
import com.alipay.sdk.app.PayTask
import com.alipay.sdk.util.H5PayResultModel
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.track.ITapPayTechTrack
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import kotlin.LazyThreadSafetyMode
import com.taptap.payment.protocol.R as BaseR

internal class AlipayCNWebActivity : Activity() {
    companion object {
        const val EXTRA_ALIPAY_PAY_URL = "alipayurl" // h5 支付时需要用的
    }

    private var webView: WebView? = null
    /**
     * Set only by openInBrowser; onResume reads it to treat coming back from the browser as
     * success.
     */
    private var isGotoWeb = false // 是否已跳转到浏览器
    /**
     * Created on first use, bound to this activity. LazyThreadSafetyMode.NONE does no locking, so
     * the value is not guarded against use from several threads.
     */
    private val payTask by lazy(LazyThreadSafetyMode.NONE) {
        PayTask(this)
    }
    private val techTrack by ServiceManagerComponent.injectOrNull<ITapPayTechTrack>()


    /**
     * 判断 url 是否可以交给支付宝 SDK 拦截支付, 返回 true 表示已由 SDK 处理,
     * 支付结果通过回调分发
     */
    private fun interceptPay(url: String): Boolean {
        // A true return means the SDK took over the URL and will deliver the result code to
        // payResult. A false return leaves the URL to the browser.
        return payTask.payInterceptorWithUrl(url, true, object : H5PayCallback {
            // The SDK may hand over a null model; its null result code then falls into payResult's
            // else branch. The memo passed here is always the network error text.
            override fun onPayResult(result: H5PayResultModel?) {
                payResult(
                    result?.resultCode,
                    getString(BaseR.string.page_purchase_on_network_error)
                )
            }
        })
    }

    private fun openInBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // CATEGORY_BROWSABLE limits the target to activities that accept links opened from a
        // browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        startActivity(intent)
        isGotoWeb = true
    }

    /**
     * 支付结果回调处理
     */
    private fun payResult(resultStatus: String?, memo: String?) {
        // Maps the SDK code as follows. "6001" is a cancel. "8000", "9000" and "6004" count as
        // success with a null error. "6002" is a network error. Any other code, null included, is
        // a plain failure. For example, code "4000" with memo "x" yields PAYMENT_FAILED with
        // message "x".
        val result = when (resultStatus) {
            "6001" -> {
                techTrack?.setPaymentDurationEndType(
                    "alipay_cn_pay_cancel",
                    memo?:""
                )
                PaymentException(
                    ErrorCode.PAYMENT_CANCEL,
                    getString(BaseR.string.page_purchase_on_payment_canceled)
                )
            }
            "8000", "9000", "6004" -> {
                // Success records no end type on the tech track.
                null
            }
            "6002" -> {
                techTrack?.setPaymentDurationEndType(
                    "alipay_cn_pay_failed",
                    memo?:""
                )
                PaymentException(
                    ErrorCode.NETWORK_ERROR,
                    getString(BaseR.string.page_purchase_on_network_error)
                )
            }
            else -> {
                techTrack?.setPaymentDurationEndType(
                    "alipay_cn_pay_failed",
                    memo?:""
                )
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    memo ?: getString(BaseR.string.page_purchase_on_payment_failed)
                )
            }
        }
        returnResult(result)
    }

    private fun returnResult(error: Throwable?) {
        // If no AlipayCNPayment has filled the slot, nothing is reported, but the activity still
        // finishes.
        alipayCNResultCallback?.onResult(error)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Gives a transparent background so the page shows over the calling screen.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.activity_alipay_web)
        // intent.getStringExtra 可能为空 返回错误
        val url = intent.getStringExtra(EXTRA_ALIPAY_PAY_URL)
        // A missing or empty URL fails the payment at once, before the WebView is set up.
        if (url.isNullOrEmpty()) {
            returnResult(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    getString(BaseR.string.page_purchase_on_payment_failed)
                )
            )
            return
        }
        webView = findViewById(R.id.web_view)
        // The local copy shadows the nullable field so the setup below can use it without null
        // checks.
        val webView = webView ?: return
        webView.setBackgroundColor(Color.TRANSPARENT)
        // Wide viewport together with overview mode makes the page fit the screen width.
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(url)
        webView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val requestedUrl = request?.url?.toString() ?: ""
                if (!interceptPay(requestedUrl)) {
                    openInBrowser(requestedUrl)
                }
                // Because both overloads return true, the WebView never follows a link itself:
                // either the SDK or the external browser takes every navigation.
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // This is the string-based overload; a null url is passed on as an empty string.
                if (!interceptPay(url ?: "")) {
                    openInBrowser(url ?: "")
                }
                return true
            }

            // A load error of the page itself ends the payment with NETWORK_ERROR; one of a
            // subresource (an icon or a script) leaves the page open.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                // Unlike the request-based overload, this one makes no main-frame check and ends
                // the payment on any error it reports.
                super.onReceivedError(view, errorCode, description, failingUrl)
                returnResult(
                    PaymentException(
                        ErrorCode.NETWORK_ERROR,
                        getString(BaseR.string.page_purchase_on_network_error)
                    )
                )
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only an explicit false skips the result, so a null request is treated like a
                // main-frame error.
                if (request?.isForMainFrame == false) return
                returnResult(
                    PaymentException(
                        ErrorCode.NETWORK_ERROR,
                        getString(BaseR.string.page_purchase_on_network_error)
                    )
                )
            }
        }
    }

    // Leaving the page with the back key cancels the payment, so the waiting payment gets a result.
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // super is not called, so the activity finishes only through returnResult, after the
        // cancel has been reported.
        returnResult(
            PaymentException(
                ErrorCode.PAYMENT_CANCEL,
                getString(BaseR.string.page_purchase_on_payment_canceled)
            )
        )
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs at first launch, when isGotoWeb is still false. Only a return after
        // openInBrowser reports success, and it reports null without checking the outcome with
        // Alipay.
        if (isGotoWeb) {
            returnResult(null)
        }
    }
}

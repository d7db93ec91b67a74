/*
 * Runs TapTapPayment flows end to end on a Robolectric host activity. pay starts a payment with a
 * Listener that records its callbacks, the launched list collects activities the payment starts,
 * and backFromBrowser imitates leaving for a browser and coming back. Trade state lives in
 * PaymentRoutes, where tests mark trades paid or inject failures between steps. Further tests
 * cover WeChat answers sent through the app's entry activity, cancelling, retry behaviour and how
 * server errors map to error codes.
 */
package com.taptap.payment.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.taptap.payment.alipaycn.R as AlipayR
import com.taptap.payment.core.api.TapTapPayment
import com.taptap.payment.core.api.TapTapPaymentListener
import com.taptap.payment.core.api.bean.TapTapPayInfoBean
import com.taptap.payment.core.api.pay
import com.taptap.payment.core.net.impl.PaymentNetProxy
import com.taptap.payment.core.payments.GenericPayment
import com.taptap.payment.iap.net.IAPNet
import com.taptap.payment.protocol.bean.PaymentBusinessType
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.TapTapPriceBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.PaymentRoutes
import stubserver.StubServer
import testing.launchNext
import testing.nextStarted
import testing.pump

/** Payments through TapTapPayment as a game uses it after TapTapSdk.init, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class TapTapPaymentTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var host: ActivityController<Activity>
    private val launched = mutableListOf<ActivityController<Activity>>()

    /**
     * Records the transaction from onCreated, onSuccess and onFailure; onProcess is ignored.
     */
    private class Listener : TapTapPaymentListener {
        var created: TapTapTransaction? = null
        var success: TapTapTransaction? = null
        var failure: PaymentException? = null
        override fun onCreated(transaction: TapTapTransaction) { created = transaction }
        override fun onSuccess(transaction: TapTapTransaction) { success = transaction }
        override fun onProcess(transaction: TapTapTransaction) {}
        override fun onFailure(transaction: TapTapTransaction?, error: PaymentException) { failure = error }
        // A payment counts as done after either onSuccess or onFailure, and tests pump on this.
        val done get() = success != null || failure != null
    }

    @Before
    fun start() {
        StubServer.start()
        host = Robolectric.buildActivity(Activity::class.java).setup()
        TapTapSdk.init(host.get(), TapTapSdkOptions("client", "token", 0))
    }

    @After
    fun stop() {
        closeLaunched()
        // PaymentRoutes.failures is static, so an injected failure would otherwise reach later
        // tests.
        PaymentRoutes.failures.clear()
    }

    /** Destroys the activities the payment started, as Android does once they finish. */
    private fun closeLaunched() {
        launched.forEach { it.destroy() }
        launched.clear()
    }

    /**
     * Defaults to CHECKOUT_PAYMENT; only the authorization test passes AUTO_DEBIT_ADD.
     */
    private fun pay(method: String, order: String, type: PaymentMethodBean.Type = PaymentMethodBean.Type.CHECKOUT_PAYMENT) =
        Listener().also {
            // Every payment uses the same price: 600 in the amount field, CNY, shown as "¥6.00".
            val price = TapTapPriceBean(amount = 600, currency = "CNY", formatPrice = "¥6.00")
            TapTapPayment.pay(
                TapTapPayInfoBean(host.get(), null, order, PaymentBusinessType.DEFAULT, method, type, null, null, price, "60 gems", null),
                it
            )
        }

    /** The app goes to the background (a browser shows the pay page), then comes back to [activity]. */
    private fun backFromBrowser(activity: ActivityController<Activity>, redirect: Intent? = null) {
        // Both the pay activity and the host stop, as when a browser takes the foreground; an
        // optional redirect intent arrives before the activity restarts.
        activity.pause().stop()
        host.pause().stop()
        redirect?.let { activity.newIntent(it) }
        activity.restart().resume()
    }

    /**
     * fields holds JSON values, so toString keeps the quotes: for "order-paid" it compares against
     * "\"order-paid\"". single throws unless exactly one trade matches.
     */
    private fun trade(order: String) = PaymentRoutes.trades.values.single { it.fields["reference_order_id"].toString() == "\"$order\"" }

    @Test
    fun genericPaymentOfAnUnpaidTradeFails() {
        val listener = pay("upi", "order-unpaid")
        backFromBrowser(launchNext(launched))
        pump { listener.done }
        assertEquals("order-unpaid", listener.created!!.referenceOrderId)
        assertEquals(ErrorCode.PAYMENT_FAILED, listener.failure!!.code)
        // The failure message carries the server's code for a trade that was not approved.
        assertTrue(listener.failure!!.message!!.contains("ORDER_NOT_APPROVED"))
    }

    @Test
    fun genericPaymentOfAPaidTradeSucceeds() {
        val listener = pay("upi", "order-paid")
        val page = launchNext(launched)
        // Marking the trade paid while the pay page is in front is what makes the check on return
        // succeed.
        trade("order-paid").paid = true
        backFromBrowser(page)
        pump { listener.done }
        assertEquals(TapTapTransaction.TransactionState.SUCCESS, listener.success!!.status)
    }

    @Test
    fun alipayAppPaymentFails() {
        val listener = pay("alipay_cn_app", "order-alipay")
        launchNext(launched)
        pump { listener.done }
        // Only the launch is stepped here; the failure arrives without any return from a browser.
        assertEquals(ErrorCode.PAYMENT_FAILED, listener.failure!!.code)
    }

    @Test
    fun alipayWebPageFollowsLinksOutlastsSubresourceErrorsAndCancelsOnBack() {
        val listener = pay("alipay_cn_wap", "order-alipay-web")
        val page = launchNext(launched)
        val webView = page.get().findViewById<WebView>(AlipayR.id.web_view)
        // Builds a minimal request so the WebViewClient callbacks can be called directly with a
        // URL and a main-frame flag.
        fun request(url: String, mainFrame: Boolean) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val client = shadowOf(webView).webViewClient
        // An error on a subresource (mainFrame false) must neither finish the page nor end the
        // payment.
        client.onReceivedError(webView, request("https://example.com/icon.png", false), null)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(page.get().isFinishing)
        assertFalse(listener.done)
        // A main-frame navigation is handed to an ACTION_VIEW intent instead of loading in the
        // WebView.
        client.shouldOverrideUrlLoading(webView, request("https://example.com/cashier", true))
        assertEquals("https://example.com/cashier", nextStarted { it.action == Intent.ACTION_VIEW }.dataString)
        // Back on the page ends the payment as PAYMENT_CANCEL.
        @Suppress("DEPRECATION") page.get().onBackPressed()
        pump { listener.done }
        assertEquals(ErrorCode.PAYMENT_CANCEL, listener.failure!!.code)
    }

    @Test
    fun wechatPaymentAnsweredUnpaidFails() {
        // The WeChat SDK's own signature constant is read reflectively and given to the installed
        // package below, so the SDK accepts it as WeChat.
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        // Installs a package named com.tencent.mm, whose metadata names the SDK version and the
        // pay entry class, so a pay request can be started.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply {
                    putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000)
                    putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI")
                }
            }
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(signature))
        })
        val listener = pay("wechat_pay_app", "order-wechat")
        launchNext(launched)
        // WeChat gets the pay request and answers it unpaid through the app's entry activity
        val request = PayReq().apply { fromBundle(nextStarted { it.component?.packageName == "com.tencent.mm" }.extras) }
        // re-created (a configuration change) while WeChat is in front: no second pay request
        launched.last().recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // Drains every started activity; none may target WeChat, so the recreated activity must
        // not resend the request.
        assertNull(generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.packageName == "com.tencent.mm" })
        // The answer reuses the request's prepayId and extData so it can be matched to this
        // payment.
        val response = PayResp().apply {
            errCode = BaseResp.ErrCode.ERR_COMM
            errStr = "not paid"
            prepayId = request.prepayId
            extData = request.extData
        }
        // The message must appear to come from com.tencent.mm, so the sending context reports that
        // package name.
        val weChat = object : ContextWrapper(app) {
            override fun getPackageName() = "com.tencent.mm"
        }
        // Delivers the response to the app's WXPayEntryActivity, which passes it on to
        // WechatHandler.
        MMessageActV2.send(weChat, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = "${app.packageName}.wxapi.WXPayEntryActivity"
            content = "weixin://sendresp"
            bundle = Bundle().also { response.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
        })
        // MMessageActV2 starts the entry activity, so launchNext creates it to let it handle the
        // response.
        launchNext(launched)
        pump { listener.done }
        assertEquals(ErrorCode.PAYMENT_FAILED, listener.failure!!.code)
        // errStr from the WeChat answer becomes the failure message unchanged.
        assertEquals("not paid", listener.failure!!.message)
    }

    @Test
    fun cancelTransaction() {
        val listener = pay("upi", "order-cancel")
        // cancelTransaction needs the transaction id, which is only known after onCreated.
        pump { listener.created != null }
        // cancelTransaction is a suspend function returning a Result, so it runs under
        // runBlocking.
        val cancelled = runBlocking { TapTapPayment.cancelTransaction(null, listener.created!!.transactionId, null) }
        assertTrue(cancelled.getOrThrow())
        assertEquals(12, trade("order-cancel").status)
        // An id with no trade yields a failed Result whose exception carries ORDER_NOT_FOUND.
        val unknown = runBlocking { TapTapPayment.cancelTransaction(null, "no-such-trade", null) }
        assertEquals(ErrorCode.ORDER_NOT_FOUND, (unknown.exceptionOrNull() as PaymentException).code)
    }

    @Test
    fun aFailureThatIsNotRetryableIsReturnedAtOnce() {
        var calls = 0
        // Counts calls and fails every time with ORDER_NOT_FOUND, a code other than the one retry
        // is given.
        val refusal: suspend () -> Result<Unit> = { calls++; Result.failure(PaymentException(ErrorCode.ORDER_NOT_FOUND, "no such order")) }
        runBlocking {
            // Both retry helpers get ORDER_NOT_APPROVED as the code to retry; the refusal's code
            // differs, so each returns after one call.
            assertEquals(ErrorCode.ORDER_NOT_FOUND, (PaymentNetProxy.retry(ErrorCode.ORDER_NOT_APPROVED, refusal).exceptionOrNull() as PaymentException).code)
            IAPNet.retry(ErrorCode.ORDER_NOT_APPROVED, refusal)
        }
        assertEquals(2, calls) // once each
    }

    @Test
    fun paymentMethodSupport() {
        assertTrue(TapTapPayment.isPaymentMethodSupported("wechat_pay_app"))
        assertFalse(TapTapPayment.isPaymentMethodSupported("no_such_method"))
        assertTrue(TapTapPayment.isPaymentMethodSupported("upi"))
    }

    @Test
    fun serverErrorsReachTheListenerAsTheirCodes() {
        // Each server error name is paired with the ErrorCode the listener should receive, for
        // example access_denied to NOT_LOGIN.
        val cases = listOf(
            PaymentRoutes.Failure("business_code_error", 100004, "no such order") to ErrorCode.ORDER_NOT_FOUND,
            PaymentRoutes.Failure("access_denied", 0, "no token") to ErrorCode.NOT_LOGIN,
            PaymentRoutes.Failure("invalid_time", 0, "clock") to ErrorCode.TIME_NOT_SYNC,
            PaymentRoutes.Failure("server_busy", 0, "busy") to ErrorCode.INTERNAL_SERVER_ERROR,
        )
        cases.forEachIndexed { index, (failure, code) ->
            // adding a payment method: the pay page redirects back with an auth code to authorize
            val listener = pay("upi", "order-auth-$index", PaymentMethodBean.Type.AUTO_DEBIT_ADD)
            val page = launchNext(launched)
            // Set only after the pay page is up, so just the authorize request fails.
            PaymentRoutes.failures["authorize"] = failure
            // The redirect to GenericPayment.RESULT_URL with an authCode is what triggers the
            // authorize request.
            backFromBrowser(page, Intent(Intent.ACTION_VIEW, Uri.parse(GenericPayment.RESULT_URL + "?authCode=nonce")))
            pump { listener.done }
            // The server error name is the assertion message, so a failure shows which case broke.
            assertEquals(failure.error, code, listener.failure!!.code)
            // backFromBrowser stopped the host, so each iteration closes the launched pages and
            // resumes the host before the next case.
            closeLaunched()
            host.restart().resume()
        }
    }
}

/*
 * Drives the checkout activity end to end. Each test registers a trade in PaymentRoutes, opens
 * TapTapCheckOut on a Robolectric host activity, and reads the texts the screen shows. The browser
 * pay page is stepped through with launchNext and backFromBrowser. Results reach the shared
 * results list through the open callback. Route state in CheckoutRoutes and PaymentRoutes is
 * static and outlives a test.
 */
package com.taptap.payment.checkout

import android.app.Activity
import android.view.View
import com.taptap.payment.checkout.api.TapTapCheckOut
import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.protocol.bean.PaymentBusinessType
import com.taptap.payment.protocol.bean.TapPaymentResponseCode
import com.taptap.payment.protocol.bean.TapPaymentResult
import com.taptap.payment.protocol.bean.TapTapGoodsDetail
import com.taptap.payment.protocol.bean.TapTapPriceBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubserver.CheckoutRoutes
import stubserver.PaymentRoutes
import stubserver.StubServer
import testing.backFromBrowser
import testing.click
import testing.launchNext
import testing.pump
import testing.screen

/** The checkout screens as a game opens them through TapTapCheckOut after TapTapSdk.init, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class TapTapCheckOutTest {
    private lateinit var host: ActivityController<Activity>
    /**
     * Each open callback appends its result and transaction here; tests wait on its size.
     */
    private val results = mutableListOf<Pair<TapPaymentResult, TapTapTransaction?>>()
    /**
     * Each activity the tests step into is collected here, so stop can destroy it.
     */
    private val launched = mutableListOf<ActivityController<Activity>>()

    @Before
    fun start() {
        StubServer.start()
        host = Robolectric.buildActivity(Activity::class.java).setup()
        // TapTapCheckOut needs the SDK initialised first, so this runs before each test opens a
        // checkout.
        TapTapSdk.init(host.get(), TapTapSdkOptions("client", "token", 0))
    }

    @After
    fun stop() {
        // CheckoutRoutes.failure is static, so a test that sets it would otherwise make later
        // method requests fail too.
        CheckoutRoutes.failure = null
        launched.forEach { it.destroy() }
    }

    /** Opens the checkout for a trade the game's server created, as a game does. */
    private fun open(order: String): ActivityController<Activity> {
        val price = TapTapPriceBean(amount = 600, currency = "CNY", formatPrice = "¥6.00")
        // The trade key "tx-<order>" must match the transaction id passed last in the params
        // below; for "checkout-paid" that is "tx-checkout-paid", the id the success test expects
        // back.
        PaymentRoutes.trades["tx-$order"] = PaymentRoutes.Trade("tx-$order", "player1", buildJsonObject {
            put("reference_order_id", order)
            put("price", Json.encodeToJsonElement(price))
        })
        val params = TapTapCheckOutParams(
            order, PaymentBusinessType.DEFAULT, null, TapTapGoodsDetail("60 gems", "Saiji", price), "", "60 gems", price, "tx-$order"
        )
        // build() returns a nullable checkout, hence the !!; the callback records each result in
        // results.
        TapTapCheckOut.Builder().params(params).build()!!.open(host.get()) { result, transaction -> results += result to transaction }
        // The checkout opens as a new activity, which launchNext starts and returns.
        return launchNext(launched)
    }

    @Test
    fun checkoutPageListsTheServersMethodsWithProductAndPrice() {
        val checkout = open("checkout-list")
        // Method loading is asynchronous, so pump waits until the list has arrived before reading
        // the screen.
        pump { "Net banking" in screen(checkout.get()) }
        assertEquals(listOf("60 gems", "Saiji", "¥6.00", "Net banking", "Alipay", "WeChat Pay", "Pay now"), screen(checkout.get()))
    }

    @Test
    fun genericMethodOfAnUnpaidTradeEndsFailed() {
        val checkout = open("checkout-unpaid")
        pump { "Net banking" in screen(checkout.get()) }
        click(checkout.get().window.decorView, "Net banking")
        // Paying opens the method's page in another activity; returning from it makes the checkout
        // ask for confirmation.
        click(checkout.get().window.decorView, "Pay now")
        backFromBrowser(launchNext(launched), checkout, host)
        pump { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(listOf("Confirming payment…"), screen(checkout.get()))
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Yes, I paid")
        pump { results.isNotEmpty() }
        // Confirming an unpaid trade reports USER_CANCELED, not an error, and the result screen
        // shows the same message.
        assertEquals(TapPaymentResponseCode.USER_CANCELED, results.single().first.responseCode)
        assertEquals("Confirm Transaction processing", results.single().first.debugMessage)
        assertEquals(listOf("Payment failed", "Confirm Transaction processing", "Close"), screen(checkout.get()))
        // The trade's status changes on the route once the unpaid trade ends, and the test expects
        // 12.
        assertEquals(12, PaymentRoutes.trades.getValue("tx-checkout-unpaid").status)
    }

    @Test
    fun genericMethodOfAPaidTradeEndsSucceed() {
        val checkout = open("checkout-paid")
        pump { "Net banking" in screen(checkout.get()) }
        click(checkout.get().window.decorView, "Pay now")
        val payPage = launchNext(launched)
        // The trade is marked paid while the pay page is in front, so the status check that
        // follows the return finds it paid.
        PaymentRoutes.trades.getValue("tx-checkout-paid").paid = true
        backFromBrowser(payPage, checkout, host)
        pump { results.isNotEmpty() }
        assertEquals(TapPaymentResponseCode.OK, results.single().first.responseCode)
        assertEquals("tx-checkout-paid", results.single().second!!.transactionId)
        assertEquals(listOf("Payment succeeded", "Close"), screen(checkout.get()))
    }

    @Test
    fun tapOutsideAndBackKeyEndInCancel() {
        val tapped = open("checkout-tap")
        pump { "Net banking" in screen(tapped.get()) }
        // A click on the root view, outside the dialog content, cancels the checkout just as Back
        // does.
        tapped.get().findViewById<View>(R.id.root).performClick()
        val pressed = open("checkout-back")
        @Suppress("DEPRECATION") pressed.get().onBackPressed()
        // Two checkouts are opened, so both cancellations must arrive before the responses are
        // compared in order.
        pump { results.size == 2 }
        assertEquals(listOf(TapPaymentResponseCode.USER_CANCELED, TapPaymentResponseCode.USER_CANCELED), results.map { it.first.responseCode })
        assertTrue(tapped.get().isFinishing && pressed.get().isFinishing)
    }

    @Test
    fun failedMethodsRequestShowsRetryAndRetryLoadsTheList() {
        // Set before opening, so the first request for the method list fails and the retry prompt
        // is shown.
        CheckoutRoutes.failure = PaymentRoutes.Failure("server_busy", 0, "busy")
        val checkout = open("checkout-retry")
        pump { "Loading failed. Tap to retry" in screen(checkout.get()) }
        assertEquals(listOf("Loading failed. Tap to retry"), screen(checkout.get()))
        CheckoutRoutes.failure = null
        // The failure was cleared just before, so the retry request succeeds and the list appears.
        click(checkout.get().window.decorView, "Loading failed. Tap to retry")
        pump { "Net banking" in screen(checkout.get()) }
    }
}

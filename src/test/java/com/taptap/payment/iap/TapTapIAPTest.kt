package com.taptap.payment.iap

import android.app.Activity
import com.taptap.payment.iap.api.BillingFlowParams
import com.taptap.payment.iap.api.FinishPurchaseParams
import com.taptap.payment.iap.api.FinishPurchaseResponseListener
import com.taptap.payment.iap.api.ProductDetailsResponseListener
import com.taptap.payment.iap.api.PurchaseUpdatedListener
import com.taptap.payment.iap.api.PurchasesResponseListener
import com.taptap.payment.iap.api.QueryProductDetailsParams
import com.taptap.payment.iap.api.TapTapIAP
import com.taptap.payment.iap.api.bean.ProductDetails
import com.taptap.payment.iap.api.bean.Purchase
import com.taptap.payment.protocol.bean.TapPaymentResponseCode
import com.taptap.payment.protocol.bean.TapPaymentResult
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubserver.IapRoutes
import stubserver.PaymentRoutes
import stubserver.StubServer
import testing.backFromBrowser
import testing.click
import testing.launchNext
import testing.pump
import testing.screen

/** In-app purchases through TapTapIAP as the game builds and calls it after TapTapSdk.init, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class TapTapIAPTest {
    /**
     * The host is built when the test instance is created, before start initialises the SDK
     * against it.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup()
    private val launched = mutableListOf<ActivityController<Activity>>()
    private lateinit var iap: TapTapIAP

    @Before
    fun start() {
        StubServer.start()
        TapTapSdk.init(host.get(), TapTapSdkOptions("client", "token", 0))
        // build() returns null when the SDK was not initialised, hence the !!.
        iap = TapTapIAP.newBuilder().build()!!
    }

    @After
    fun stop() = launched.forEach { it.destroy() }

    /**
     * Blocks until the callback delivers a value; a null answer would keep pump waiting.
     */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        var answer: T? = null
        call { answer = it }
        pump { answer != null }
        return answer!!
    }

    /**
     * Returns the result, the found details and the ids that could not be fetched, in one Triple.
     */
    private fun products(vararg ids: String) = await<Triple<TapPaymentResult, List<ProductDetails>?, List<String>?>> { done ->
        val params = QueryProductDetailsParams.newBuilder().setProductList(ids.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType("inapp").build()
        }).build()
        iap.queryProductDetailsAsync(params, object : ProductDetailsResponseListener {
            override fun onProductDetailsResponse(billingResult: TapPaymentResult, goods: List<ProductDetails>?, unfetchedIds: List<String>?) =
                done(Triple(billingResult, goods, unfetchedIds))
        })
    }

    /** Starts the billing flow for [productId] and shows the checkout screen it opens. */
    private fun launch(productId: String, accountId: String, result: (Pair<TapPaymentResult, Purchase?>) -> Unit): ActivityController<Activity> {
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParams(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(products(productId).second!!.single()).build())
            .setObfuscatedAccountId(accountId)
            .build()
        // launchBillingFlow answers OK at once; the purchase outcome comes later through result.
        assertEquals(TapPaymentResponseCode.OK, iap.launchBillingFlow(host.get(), params, object : PurchaseUpdatedListener {
            override fun onPurchaseUpdated(billingResult: TapPaymentResult, purchase: Purchase?) = result(billingResult to purchase)
        }).responseCode)
        // The checkout loads its content asynchronously, so this waits until "Pay now" is shown.
        return launchNext(launched).also { checkout -> pump { "Pay now" in screen(checkout.get()) } }
    }

    /** Pays with the selected method: its page opens in the browser, [meanwhile] runs, then the app comes back. */
    private fun pay(checkout: ActivityController<Activity>, meanwhile: () -> Unit = {}) {
        click(checkout.get().window.decorView, "Pay now")
        val payPage = launchNext(launched)
        // meanwhile runs while the pay page is in front, before the app returns; the paid test
        // marks the trade there.
        meanwhile()
        backFromBrowser(payPage, checkout, host)
    }

    /**
     * Each test uses its own account id, so exactly one order matches; single throws otherwise.
     */
    private fun order(accountId: String) = IapRoutes.orders.values.single { it.extra == accountId }

    private fun unfinished() = await<List<Purchase>> { done ->
        iap.queryUnfinishedPurchaseAsync(object : PurchasesResponseListener {
            override fun onQueryPurchasesResponse(billingResult: TapPaymentResult, list: List<Purchase>?) = done(list!!)
        })
    }

    @Test
    fun buildNeedsTheSdkInitialised() {
        // as in a fresh process (Robolectric keeps static state from test to test)
        Class.forName("com.taptap.payment.iap.initializers.TapIAPStarter").getDeclaredField("hasInited")
            .apply { isAccessible = true }.setBoolean(null, false)
        assertNull(TapTapIAP.newBuilder().build())
        TapTapSdk.init(host.get(), TapTapSdkOptions("client", "token", 0))
        assertNotNull(TapTapIAP.newBuilder().build())
    }

    @Test
    fun queryProductDetails() {
        // Three ids are asked for, and only the unknown one comes back among the unfetched ids.
        val (result, goods, missing) = products("gems_60", "gems_300", "no_such_product")
        assertEquals(TapPaymentResponseCode.OK, result.responseCode)
        assertEquals(listOf("gems_60", "gems_300"), goods!!.map { it.productId })
        // Micros are millionths of the currency unit: 6 × 1,000,000 = 6,000,000 for a 6.00 CNY
        // price.
        assertEquals(6_000_000L, goods[0].oneTimePurchaseOfferDetails!!.priceAmountMicros)
        assertEquals("CNY", goods[0].oneTimePurchaseOfferDetails!!.priceCurrencyCode)
        assertEquals(listOf("no_such_product"), missing)
    }

    @Test
    fun unpaidPurchaseEndsNotOkAndClosesTheOrder() {
        var result: Pair<TapPaymentResult, Purchase?>? = null
        val checkout = launch("gems_300", "s1:r1:8") { result = it }
        // Only the first three texts are compared: title, description and formatted price.
        assertEquals(listOf("300 Gems", "A chest of 300 gems", "¥30.00"), screen(checkout.get()).take(3))
        pay(checkout)
        pump { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The trade was never paid, so confirming still ends the flow as USER_CANCELED with no
        // purchase.
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Yes, I paid")
        pump { result != null }
        assertEquals(TapPaymentResponseCode.USER_CANCELED, result!!.first.responseCode)
        assertNull(result!!.second)
        // The order is closed asynchronously after the result, so this waits for it.
        pump { order("s1:r1:8").closed }
    }

    @Test
    fun paidPurchaseIsDeliveredAndListedUntilFinished() {
        var result: Pair<TapPaymentResult, Purchase?>? = null
        val checkout = launch("gems_60", "s1:r1:7") { result = it }
        // The order is read before paying so its transactionId can be marked paid from inside pay.
        val order = order("s1:r1:7")
        pay(checkout) { PaymentRoutes.trades.getValue(order.transactionId).paid = true }
        pump { result != null }
        assertEquals(TapPaymentResponseCode.OK, result!!.first.responseCode)
        val purchase = result!!.second!!
        assertEquals(order.id, purchase.orderId)
        assertEquals("s1:r1:7", purchase.obfuscatedAccountId)
        assertEquals(Purchase.PurchaseState.PURCHASED, purchase.purchaseState)
        // A purchased but unfinished purchase appears in the unfinished query until
        // finishPurchaseAsync is called.
        assertEquals(listOf(purchase.orderId), unfinished().map { it.orderId })
        val (finished, completed) = await<Pair<TapPaymentResult, Purchase?>> { done ->
            iap.finishPurchaseAsync(FinishPurchaseParams.newBuilder().setId(purchase.orderId).setPurchaseToken(purchase.purchaseToken).build(),
                object : FinishPurchaseResponseListener {
                    override fun onFinishPurchaseResponse(billingResult: TapPaymentResult, purchase: Purchase?) = done(billingResult to purchase)
                })
        }
        assertEquals(TapPaymentResponseCode.OK, finished.responseCode)
        assertEquals(Purchase.PurchaseState.PURCHASED, completed!!.purchaseState) // and acknowledged
        // After finishing, the unfinished query returns an empty list, not null.
        assertEquals(listOf<Purchase>(), unfinished())
    }
}

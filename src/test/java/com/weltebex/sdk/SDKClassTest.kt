/*
 * Runs the game activity and the SDKClass bridge against the stub server, reading what the script
 * is sent from captured standard output. start points the pay URL at the stub, selects the "adult"
 * stub user, and clears the compliance tallies. It also redirects System.out before AppActivity is
 * built, then waits for the update dialog that the app's start leaves. Screens launched during a
 * payment join screens, and stop destroys them in reverse order and restores stdout. Every wait
 * polls under the 20 s cap of testing.pump and on timeout prints everything the script received.
 */
package com.weltebex.sdk

import android.app.Activity
import android.content.ClipboardManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.cocos.game.AppActivity
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.update.dialog.TapForceUpdateDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubserver.ComplianceRoutes
import stubserver.GameRoutes
import stubserver.IapRoutes
import stubserver.PaymentRoutes
import stubserver.StubServer
import testing.backFromBrowser
import testing.launchNext
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration

/** The jobs as the game's script calls SDKClass, from the app's start, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SDKClassTest {
    private val app = RuntimeEnvironment.getApplication()
    private val script = ByteArrayOutputStream() // what the script receives (and the rest of stdout)
    private val stdout = System.out
    private val screens = mutableListOf<ActivityController<out Activity>>()
    private lateinit var game: ActivityController<AppActivity>

    @Before
    fun start() {
        // start returns the server's base address; the game's pay requests go to GameRoutes.PATH
        // under it.
        System.setProperty("game.payUrl", StubServer.start() + GameRoutes.PATH)
        System.setProperty(TapTapLogin.USER_PROPERTY, "adult")
        ComplianceRoutes.spent.clear()
        ComplianceRoutes.played.clear()
        // Auto-flush puts each line in the buffer as soon as it is printed, so the polls see it
        // right away.
        System.setOut(PrintStream(script, true))
        game = Robolectric.buildActivity(AppActivity::class.java).setup()
        screens += game
        pump { ShadowDialog.getLatestDialog() is TapForceUpdateDialog } // the start's update check is done
    }

    @After
    fun stop() {
        // Screens opened last are destroyed first, and the game itself is destroyed last.
        screens.asReversed().forEach { it.destroy() }
        System.setOut(stdout)
        System.clearProperty(TapTapLogin.USER_PROPERTY)
    }

    /**
     * A lambda, so the message reads the buffer at the moment of failure and not when the test
     * starts.
     */
    private val timedOut = { "timed out; the script got:\n$script" }

    /** Runs the main thread and its clock until [done]. */
    private fun pump(done: () -> Boolean) = testing.pump(timedOut, done)

    /** Waits until the script has received [text]; returns all it received. */
    private fun await(text: String): String {
        // The search covers everything received so far, so matching text from earlier in the test
        // also ends the wait.
        pump { text in script.toString() }
        return script.toString()
    }

    private fun login(): String {
        SDKClass.login(0)
        return await("'onLoginResult'")
    }

    /** Clicks the view showing [text] in the window [root] gives, or its clickable parent, once it shows. */
    private fun click(root: () -> View?, text: String) {
        // findViewsWithText matches on contained text and ignores case, so the filter keeps only a
        // shown view whose text is exactly [text]. Polling goes on until such a view appears.
        var view: View? = null
        pump {
            view = ArrayList<View>().also { root()?.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
                .firstOrNull { it.isShown && (it as TextView).text.toString() == text }
            view != null
        }
        // Climbs from the matched text to the nearest clickable ancestor, such as the button row
        // holding a label.
        while (!view!!.isClickable) view = view!!.parent as View
        view!!.performClick()
    }

    /**
     * The decor view of the latest dialog, or null while no dialog exists.
     */
    private val dialog = { ShadowDialog.getLatestDialog()?.window?.decorView }

    /** Orders on the checkout screen and pays on the pay page in the browser; [meanwhile] runs before the player returns. */
    private fun pay(tid: String, price: String, meanwhile: () -> Unit = {}) {
        login()
        // The tid goes into the order's extra as "serverId:roleId:tid", so each test can find its
        // own order.
        SDKClass.doPay("""{"serverId":"h1","roleId":"r1","tid":"$tid","productId":"gems_60","price":"$price","extraData":""}""")
        // doPay starts the checkout screen, which is launched here and tracked in screens.
        val checkout = launchNext(screens, timedOut)
        click({ checkout.get().window.decorView }, "Pay now")
        val payPage = launchNext(screens, timedOut)
        // Runs while the pay page is in front and before the player comes back, for example to
        // mark the trade paid.
        meanwhile()
        // Returning to the checkout is what makes the app ask whether the order was paid.
        backFromBrowser(payPage, checkout, game)
    }

    @Test
    fun loginSendsTheAccountOnceCompliancePasses() {
        // The account reaches the script only after compliance passes: code "0", uid "adult" and a
        // token that starts with "adult.".
        assertTrue(Regex("""'onLoginResult','\{"code":"0","channel":"Android","uid":"adult","token":"adult\.[^"]+"\}'""")
            .containsMatchIn(login()))
    }

    @Test
    fun aComplianceRefusalFailsTheLoginAndRestartsTheScript() {
        System.setProperty(TapTapLogin.USER_PROPERTY, "curfew")
        // "curfew" is refused by compliance, so the script gets code -1 and is then told to
        // restart.
        assertTrue("""'onLoginResult','{"code":"-1"""" in login())
        await("Root&&Root.restart();")
    }

    @Test
    fun logoutTellsTheScript() {
        login()
        SDKClass.logout(0)
        await("platformCallback('onLogout','Android')")
    }

    @Test
    fun anUnpaidOrderFails() {
        // The trade is never marked paid, so answering "No" ends with code -1 and payCode 0.
        pay("1", "6")
        click(dialog, "No") // "Have you finished paying?"
        await("""'onPayResult','{"code":"-1","payCode":0}'""")
    }

    @Test
    fun aPaidOrderIsVerifiedFinishedAndCountedByCompliance() {
        // single fails unless exactly one order carries this test's extra "h1:r1:2".
        val order = { IapRoutes.orders.values.single { it.extra == "h1:r1:2" } }
        pay("2", "6") { PaymentRoutes.trades.getValue(order().transactionId).paid = true }
        await("""'onPayResult','{"code":"0","payCode":0}'""")
        assertTrue(order().finished)
        // The price "6" is counted as 600 in the adult's compliance spend, and the order is marked
        // finished once it is verified.
        pump { ComplianceRoutes.spent["union-adult"] == 600L }
    }

    @Test
    fun aRefusedPaymentLimitFailsWith104() {
        System.setProperty(TapTapLogin.USER_PROPERTY, "minor") // 150.00 left this month
        login()
        // 200.00 is more than the 150.00 left, so doPay fails with payCode 104 before any checkout
        // starts.
        SDKClass.doPay("""{"serverId":"h1","roleId":"r1","tid":"3","productId":"gems_60","price":"200","extraData":""}""")
        await("""'onPayResult','{"code":"-1","payCode":104}'""")
    }

    @Test
    fun aRewardedAdRewardsOnlyWhenWatchedToTheEnd() {
        login()
        SDKClass.showRewardAd("reward")
        await("""'onRewardAdShow','{"code":0}'""")
        // Moving the clock by the full video length makes the first ad count as watched, so
        // closing it reports code 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TTRewardVideoAd.VIDEO_MS))
        click(dialog, "Close")
        // This ad is closed without any clock time passing, so it reports code 1.
        SDKClass.showRewardAd("reward") // while the next ad is still loading: it shows once loaded
        await("""'onRewardAdFinish','{"code":0}'""")
        // Three pieces after the split mean a second onRewardAdShow has arrived, so the second ad
        // is showing.
        pump { script.toString().split("'onRewardAdShow'").size == 3 }
        click(dialog, "Close")
        await("""'onRewardAdFinish','{"code":1}'""")
    }

    @Test
    fun theDeviceIdStaysTheSame() {
        val did = SDKClass.getDid()
        // The id is not empty and a second call returns the same value.
        assertTrue(did.isNotEmpty())
        assertEquals(did, SDKClass.getDid())
    }

    @Test
    fun clipboardCopyPutsTheTextOnTheClipboard() {
        assertEquals("OK", SDKClass.platformCall("clipboardCopy", "invite code 42"))
        // Runs queued main-thread work before the clipboard is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("invite code 42", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun theBackKeyGoesToTheScript() {
        // Both the press and the release are sent, as a real back key would send them.
        game.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        game.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        await("platformCallback('onSystemBack','')")
    }

    @Test
    fun callbacksEscapeQuotesBackslashesAndNewlines() {
        SDKClass.platformCallback("onNotice", "it's a\\b\nc")
        // In the expected call the quote becomes \', the backslash is doubled and the newline is
        // written as \n, all inside single quotes.
        await("""platformCallback('onNotice','it\'s a\\b\nc');""")
    }
}

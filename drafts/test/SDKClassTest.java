package com.weltebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.cocos.game.AppActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The jobs as the game's script calls them, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SDKClassTest {
    private static final String ORDER = "{\"serverId\":\"s1\",\"roleId\":\"r1\",\"tid\":\"7\",\"productId\":\"gem6\",\"price\":\"6\",\"extraData\":\"\"}";
    private final ByteArrayOutputStream script = new ByteArrayOutputStream();
    private PrintStream stdout;
    private ActivityController<AppActivity> app;

    @Before
    public void start() {
        System.setProperty("game.payUrl", StubServer.start() + "/pay/callback");
        stdout = System.out;
        System.setOut(new PrintStream(script, true));
        app = Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void stop() {
        app.pause().stop().destroy();
        System.setOut(stdout);
    }

    /** Runs the main thread until the script has received `text`, and returns all it received. */
    private String await(String text) throws InterruptedException {
        for (int i = 0; i < 200 && !script.toString().contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return script.toString();
    }

    private static void closeTheAd() {
        ArrayList<View> close = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
    }

    private String login() throws InterruptedException {
        SDKClass.login(0);
        return await("'onLoginResult'");
    }

    @Test
    public void loginSendsTheAccountOnceComplianceLetsThePlayerIn() throws Exception {
        String got = login();
        assertTrue(got, got.matches("(?s).*'onLoginResult','\\{\"code\":\"0\",\"channel\":\"Android\",\"uid\":\"[^\"]+\",\"token\":\"[^\"]+\"}'.*"));
    }

    @Test
    public void aComplianceRefusalFailsTheLoginAndRestartsTheScript() throws Exception {
        // LINK: the compliance state that refuses this user (helper F's ComplianceRoutes)
        String got = login();
        assertTrue(got, got.contains("'onLoginResult','{\"code\":\"-1\""));
        assertTrue(got, await("Root&&Root.restart();").contains("Root&&Root.restart();"));
    }

    @Test
    public void logoutTellsTheScript() throws Exception {
        login();
        SDKClass.logout(0);
        assertTrue(await("'onLogout'").contains("platformCallback('onLogout','Android')"));
    }

    @Test
    public void anUnpaidOrderFails() throws Exception {
        login();
        SDKClass.doPay(ORDER);
        // LINK: the checkout screens (helpers D, E): pay, and the billing stand-in answers unpaid
        assertTrue(await("'onPayResult'").contains("'onPayResult','{\"code\":\"-1\""));
    }

    @Test
    public void aPaidOrderIsVerifiedFinishedAndReported() throws Exception {
        login();
        SDKClass.doPay(ORDER);
        // LINK: set the order paid in helper E's order store, then pay through the checkout screens
        assertTrue(await("'onPayResult'").contains("'onPayResult','{\"code\":\"0\",\"payCode\":0}'"));
        // LINK: the compliance server stand-in recorded 600 (fen) for this user
    }

    @Test
    public void aRefusedPaymentLimitFailsWith104() throws Exception {
        login();
        // LINK: the compliance state that refuses the amount (helper F's ComplianceRoutes)
        SDKClass.doPay(ORDER);
        assertTrue(await("'onPayResult'").contains("'onPayResult','{\"code\":\"-1\",\"payCode\":104}'"));
    }

    @Test
    public void aRewardedAdRewardsOnlyWhenWatchedToTheEnd() throws Exception {
        login();
        SDKClass.showRewardAd("reward");
        assertTrue(await("'onRewardAdShow'").contains("'onRewardAdShow','{\"code\":0}'"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TTRewardVideoAd.VIDEO_MS));
        closeTheAd();
        assertTrue(await("'onRewardAdFinish'").contains("'onRewardAdFinish','{\"code\":0}'"));
        script.reset();
        SDKClass.showRewardAd("reward");
        await("'onRewardAdShow'");
        closeTheAd();
        assertTrue(await("'onRewardAdFinish'").contains("'onRewardAdFinish','{\"code\":1}'"));
    }

    @Test
    public void theDeviceIdStaysTheSame() {
        String did = SDKClass.getDid();
        assertTrue(did.length() > 0);
        assertEquals(did, SDKClass.getDid());
    }

    @Test
    public void clipboardCopyPutsTheTextOnTheClipboard() {
        assertEquals("OK", SDKClass.platformCall("clipboardCopy", "invite code 42"));
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = app.get().getSystemService(ClipboardManager.class);
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theBackKeyGoesToTheScript() throws Exception {
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(await("'onSystemBack'").contains("platformCallback('onSystemBack','')"));
    }

    @Test
    public void callbacksEscapeQuotesBackslashesAndNewlines() throws Exception {
        SDKClass.platformCallback("onNotice", "it's a\\b\nc");
        assertTrue(await("'onNotice'").contains("platformCallback('onNotice','it\\'s a\\\\b\\nc');"));
    }
}

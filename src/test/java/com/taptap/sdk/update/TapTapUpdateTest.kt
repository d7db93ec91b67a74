/*
 * Runs the forced-update check against the stub server and reads the dialog it leaves behind.
 * checkForceUpdate starts a job held in TapUpdateInternal.checkJob. awaitCheck pumps the main
 * looper while that job is active, then returns the latest dialog if it is still showing.
 * UpdateRoutes.failing makes the stub fail the request; tearDown turns it off so no other test
 * inherits it.
 */
package com.taptap.sdk.update

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.widget.TextView
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.kit.internal.extensions.toDateString
import com.taptap.sdk.update.internal.TapUpdateInternal
import com.taptap.sdk.update.internal.UpdateTracker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import stubserver.UpdateRoutes
import java.time.Duration

/** The latest version in stubs/data/update_latest.json: 2.0.0, code 200, forced. */
@RunWith(RobolectricTestRunner::class)
class TapTapUpdateTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        StubServer.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        TapTapSdk.init(activity, TapTapSdkOptions("client-id", "client-token", 0))
    }

    @After
    fun tearDown() {
        // Turns the failing switch off again after each test.
        UpdateRoutes.failing = false
    }

    private fun checkAndWait(): Dialog? {
        TapTapUpdate.checkForceUpdate()
        return awaitCheck()
    }

    /** Runs the main looper until the check in flight has ended; returns the dialog it left. */
    private fun awaitCheck(): Dialog? {
        // The loop is capped at 20 s of real time. Each round moves the looper clock 100 ms and
        // sleeps 10 ms so the job's background request can finish. A final idle then runs whatever
        // the job posted when it ended.
        val deadline = System.currentTimeMillis() + 20_000
        while (TapUpdateInternal.checkJob?.isActive == true && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        // An earlier dialog that was dismissed can still be the latest one, so only a dialog that
        // is showing counts.
        return ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun newerForcedVersionShowsItAndConfirmOpensItsLinkWithTheSession() {
        val dialog = checkAndWait()!!
        assertEquals("2.0.0", dialog.text(R.id.force_update_game_version))
        // The expected date goes through the same toDateString formatting as the dialog, so the
        // check does not depend on the test machine's locale or time zone.
        assertEquals(1767225600L.toDateString(), dialog.text(R.id.force_update_date))
        assertEquals("1. 新增关卡与奖励\n2. 修复登录与支付的问题", dialog.text(R.id.force_update_content))

        dialog.findViewById<TextView>(R.id.force_update_confirm).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        // Confirm opens the download link with the tracker's session id added as utm_sid. Because
        // the update is forced, the dialog stays up afterwards.
        assertEquals("https://example.com/saiji/download?utm_sid=${UpdateTracker.sessionId}", opened.dataString)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun currentVersionShowsNothing() {
        // An installed version code of 200 equals the latest one, so no dialog is left.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).setLongVersionCode(200)
        assertEquals(null, checkAndWait())
    }

    @Test
    fun failingRequestShowsTheErrorDialogAndRetryAsksAgain() {
        // The first check fails and leaves the error dialog. The switch is turned off before
        // Retry, so the second check succeeds and shows the version dialog.
        UpdateRoutes.failing = true
        val error = checkAndWait()!!
        assertNotNull(error.findViewById(R.id.update_error_dialog_retry))

        UpdateRoutes.failing = false
        error.findViewById<TextView>(R.id.update_error_dialog_retry).performClick()
        val dialog = awaitCheck()!!
        assertEquals("2.0.0", dialog.text(R.id.force_update_game_version))
    }
}

/*
 * Drives the compliance module end to end against the local stub server. Each test signs in a stub
 * user whose name picks how the server answers. It then runs startup and reads the code that the
 * registered callback receives, or it acts on the real-name or reminder dialog shown instead.
 * setUp starts the server, clears the spend and play tallies so totals from earlier tests do not
 * carry over, then initialises the SDK before registering the callback. Callbacks and network
 * replies arrive through the main looper, so every wait goes through await, which keeps idling
 * that looper.
 */
package com.taptap.sdk.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.taptap.sdk.compliance.bean.CheckPaymentResult;
import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.compliance.widget.RealNameDialog;
import com.taptap.sdk.compliance.widget.ReminderDialog;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import kotlinx.serialization.json.JsonElement;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubserver.ComplianceRoutes;
import stubserver.Reply;
import stubserver.StubServer;

/** The compliance module as TapTapManager and TapTapPayManager call it. */
@RunWith(RobolectricTestRunner.class)
public class TapTapComplianceTest {
    /**
     * Codes and extras are appended together by the callback, so index i in each list belongs to
     * the same result.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Holds each callback's key-value map; a test reads the "description" entry from it.
     */
    private final List<Map<?, ?>> extras = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        StubServer.start();
        // spent and played live across tests; clearing them keeps the limit and heartbeat tests
        // from starting with another test's totals.
        ComplianceRoutes.INSTANCE.getSpent().clear();
        ComplianceRoutes.INSTANCE.getPlayed().clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK is initialised before the callback is registered and before any test signs in.
        TapTapSdk.init(activity, new TapTapSdkOptions("client", "token", 0), new TapTapComplianceOptions(true, false));
        TapTapCompliance.registerComplianceCallback(new TapTapComplianceCallback() {
            @Override
            public void onComplianceResult(int code, Map kvMap) {
                codes.add(code);
                extras.add(kvMap);
            }
        });
    }

    /** Signs in as [user] (union id "union-user") and runs compliance startup until a code comes. */
    private int startup(String user) {
        // The name set here picks the stub user that the sign-in returns, and so the answers the
        // stub server gives for that user.
        System.setProperty(TapTapLogin.USER_PROPERTY, user);
        TapTapLogin.loginWithScopes(activity, new String[] {"public_profile"}, new TapTapCallback<TapTapAccount>() {
            @Override
            public void onSuccess(TapTapAccount account) {
                // Startup runs only after a successful sign-in, with the account's union id. A
                // failed sign-in is ignored, so it shows up as a timeout in await.
                TapTapCompliance.startup(activity, account.getUnionId());
            }

            @Override
            public void onFail(TapTapException exception) {
            }
        });
        // Startup ends either with a callback code or with a dialog that waits for the player, so
        // either one stops the wait.
        await(() -> !codes.isEmpty() || ShadowDialog.getLatestDialog() instanceof RealNameDialog
                || ShadowDialog.getLatestDialog() instanceof ReminderDialog);
        // -1 means a dialog came instead of a code; the test then clicks that dialog and waits
        // again.
        return codes.isEmpty() ? -1 : codes.get(0);
    }

    private static void await(BooleanSupplier done) {
        // Runs at most 500 rounds. Each round idles the main looper, then sleeps 10 ms so work on
        // other threads, such as stub requests, can finish. After that the assertion fails with
        // "timed out".
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Turns the asynchronous limit check into a plain call. onFail is ignored, so a failure shows
     * up as a timeout.
     */
    private CheckPaymentResult checkPaymentLimit(int amount) {
        List<CheckPaymentResult> results = new ArrayList<>();
        TapTapCompliance.checkPaymentLimit(activity, amount, new TapTapCallback<CheckPaymentResult>() {
            @Override
            public void onSuccess(CheckPaymentResult result) {
                results.add(result);
            }

            @Override
            public void onFail(TapTapException exception) {
            }
        });
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void verifiedAdultGets500() {
        assertEquals(500, startup("adult"));
    }

    @Test
    public void minorOutsideAllowedTimeGets1030() {
        assertEquals(1030, startup("curfew"));
    }

    @Test
    public void closedManualDialogGives9002() {
        // "newcomer" gets the manual real-name dialog. Closing it gives 9002, and no other code
        // arrives.
        assertEquals(-1, startup("newcomer"));
        ShadowDialog.getLatestDialog().findViewById(R.id.compliance_realname_close).performClick();
        await(() -> !codes.isEmpty());
        assertEquals(List.of(9002), codes);
    }

    @Test
    public void closedUnderReviewNoticeGives1000() {
        // "pending" gets the under-review notice. Its button ends startup with 1000.
        assertEquals(-1, startup("pending"));
        ShadowDialog.getLatestDialog().findViewById(R.id.compliance_reminder_button).performClick();
        await(() -> !codes.isEmpty());
        assertEquals(List.of(1000), codes);
    }

    @Test
    public void manualRealNameWithAnAdultIdNumberGets500() {
        // "stranger" gets the manual dialog. Submitting a name with an ID number the test treats
        // as an adult's ends with 500.
        assertEquals(-1, startup("stranger"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.compliance_realname_name)).setText("张三");
        ((EditText) dialog.findViewById(R.id.compliance_realname_id_number)).setText("110101199001011234");
        dialog.findViewById(R.id.compliance_realname_submit).performClick();
        await(() -> !codes.isEmpty());
        assertEquals(List.of(500), codes);
    }

    @Test
    public void networkFailureGives1200WithItsDescription() {
        // The stub fails every request to this path, so startup reports 1200 with a network-error
        // description. The finally block clears the list so later tests get normal replies.
        ComplianceRoutes.INSTANCE.getFailing().add("/compliance/v1/user/config");
        try {
            assertEquals(1200, startup("adult"));
            assertEquals("网络异常，请稍后重试", extras.get(0).get("description"));
        } finally {
            ComplianceRoutes.INSTANCE.getFailing().clear();
        }
    }

    @Test
    public void userConfigWithoutRealNameStateStillEndsStartup() {
        // Swaps in a user-config reply that allows play but has no real-name state, and startup
        // must still end with 500. The finally block registers the standard compliance routes
        // again.
        StubServer.route("POST", "/compliance/v1/user/config", call -> new Reply(200,
                "{\"success\":true,\"data\":{\"age_check_result\":{\"allow\":true}}}", "application/json"));
        try {
            assertEquals(500, startup("adult"));
        } finally {
            ComplianceRoutes.INSTANCE.register();
        }
    }

    @Test
    public void paymentLimitCountsSubmittedPayments() {
        assertEquals(500, startup("minor")); // monthly limit 200.00 yuan, 50.00 spent
        // Amounts are in fen. 10000 (100.00) fits in the 150.00 left. 20000 (200.00) does not, and
        // the refusal also shows a "支付受限" reminder dialog.
        assertTrue(checkPaymentLimit(10000).getStatus());
        assertFalse(checkPaymentLimit(20000).getStatus());
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.compliance_reminder_title);
        assertEquals("支付受限", title.getText().toString());

        List<JsonElement> submitted = new ArrayList<>();
        // Submitting 10000 raises the month's spend to 150.00, leaving 50.00, so the same 10000
        // check afterwards is refused and carries a description.
        TapTapCompliance.submitPayment(10000, new TapTapCallback<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                submitted.add(result);
            }

            @Override
            public void onFail(TapTapException exception) {
            }
        });
        await(() -> !submitted.isEmpty());
        CheckPaymentResult afterSubmit = checkPaymentLimit(10000);
        assertFalse(afterSubmit.getStatus());
        assertNotNull(afterSubmit.getDescription());
    }

    @Test
    public void heartbeatEndsPlayWhenTheDailyTimeIsUsedUp() {
        assertEquals(500, startup("minor")); // 60 minutes a day
        // Drops startup's 500 so that only codes from the heartbeat are looked for.
        codes.clear();
        await(() -> {
            // Each poll moves the main-looper clock on by a minute. Within await's 500 rounds the
            // 60 daily minutes run out and code 1050 arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            return codes.contains(1050);
        });
    }
}

/*
 * Checks that BuglyAgent.initSDK gives CrashReport the app id and a version built from the
 * installed package info. With versionName "2.3" and versionCode 15, the reported version is
 * "2.3.15". The process-wide default uncaught-exception handler is saved before the call and
 * restored afterwards, so whatever initSDK puts there does not reach later tests.
 */
package com.weltebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import com.tencent.bugly.crashreport.CrashReport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuglyAgentTest {
    @Test
    public void initSdkGivesTheReporterTheAppIdAndVersion() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        info.versionName = "2.3";
        info.versionCode = 15;
        // Installs the edited info again so the package manager hands these version values to
        // initSDK.
        shadowOf(context.getPackageManager()).installPackage(info);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            BuglyAgent.initSDK(context, "test-app-id");
            assertEquals("test-app-id", CrashReport.getAppID());
            assertEquals("2.3.15", CrashReport.getAppVer());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}

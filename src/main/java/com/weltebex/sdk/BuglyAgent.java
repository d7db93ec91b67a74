package com.weltebex.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public class BuglyAgent {
    private static final String TAG = "BuglyAgent";

    /**
     * 初始化 Bugly SDK
     *
     * @param context 上下文
     * @param appId   Bugly AppID
     */
    public static void initSDK(Context context, String appId) {
        // Package name and version are set on the strategy before initCrashReport, so they apply
        // from the first report.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppPackageName(context.getPackageName());
        // Used only if the package lookup throws. Otherwise it is versionName + "." + versionCode,
        // for example "2.3" and 15 give "2.3.15".
        String version = "1.0.0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName + "." + packageInfo.versionCode;
        } catch (Exception ignored) {
            // ignored
        }
        Log.i(TAG, version);
        strategy.setAppVersion(version);

        CrashReport.initCrashReport(context, appId, false, strategy);
    }

    /**
     * 上报异常
     *
     * @param type       异常类型
     * @param name       异常名称
     * @param message    异常消息
     * @param stackTrace 堆栈信息
     * @param customData 附加数据
     */
    public static void postException(int type, String name, String message, String stackTrace, Map<String, String> customData) {
       CrashReport.postException(type, name, message, stackTrace, customData);
    }

    /**
     * 上报异常
     *
     * @param type       异常类型
     * @param name       异常名称
     * @param message    异常消息
     * @param stackTrace 堆栈信息
     */
    public static void postException(int type, String name, String message, String stackTrace) {
        // Same as the overload above, with no custom data.
        CrashReport.postException(type, name, message, stackTrace, null);
    }
}

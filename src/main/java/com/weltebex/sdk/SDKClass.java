/*
 * Bridge between the Cocos game script and native services. Static methods answer device queries
 * (IDs, locale, model, network), forward login, logout and pay to TapTapManager, and start reward
 * ads through RewardAdManager on the UI thread. Results travel back through platformCallback,
 * which turns the payload into JSON, escapes it and evaluates a script call on the game thread.
 * initPrivacySdks starts the OAID lookup, Bugly and the ad SDK, so getOAID returns an empty string
 * until the asynchronous lookup has delivered a value.
 */
package com.weltebex.sdk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.weltebex.GameConstants;
import com.weltebex.sdk.param.AdResultParam;
import com.weltebex.sdk.param.LoginResultParam;
import com.weltebex.sdk.param.PayResultParam;
import com.cocos.game.AppActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.service.SDKWrapper;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

public class SDKClass implements SDKWrapper.SDKInterface {

    /**
     * Key, within the device_id_prefs file, that holds the generated device id.
     */
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    /**
     * volatile because the OAID callback can write it on another thread while getOAID reads it. It
     * stays empty if the lookup fails or yields an empty value.
     */
    private static volatile String sOaid = "";
    private Context context = null;

    public static void doPay(String orderJson) {
        TapTapManager.getInstance().doPay(orderJson);
    }

    public static boolean end() {
        // Exits the process; the return value is never observed.
        System.exit(0);
        return true;
    }

    public static void fetchOAID(Context ctx) {
        DeviceID.getOAID(ctx, new IGetter() {
            @Override
            public void onOAIDGetComplete(String oaid) {
                // A null or empty result keeps the previous value instead of overwriting it with a
                // blank.
                if (oaid != null && !oaid.isEmpty()) {
                    sOaid = oaid;
                }
            }

            @Override
            public void onOAIDGetError(Exception e) {
                Log.e("SDKClass", "getOAID error: " + e.getMessage());
            }
        });
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(
                AppActivity.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID
        );
        if (id != null && id.length() > 0) {
            return id;
        } else {
            return "";
        }

    }

    /**
     * 获取绑定信息
     *
     * @return 绑定信息，当前返回空字符串
     */
    public static String getBinds() {
        return "";
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }


    /**
     * 获取设备型号
     */
    public static String getDeviceModel() {
        return Build.BRAND + " " + Build.MODEL;
    }

    /**
     * 获取设备操作系统版本
     */
    public static String getDeviceOS() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取Did，没有的话自动生成
     *
     * @return Did
     */
    public static String getDid() {
        android.content.SharedPreferences devicePreferences =
                AppActivity.getInstance().getSharedPreferences("device_id_prefs", Context.MODE_PRIVATE);

        // The first call generates a random UUID and stores it; later calls return the stored
        // value for as long as the preferences keep it.
        String deviceId = devicePreferences.getString(PREF_UNIQUE_ID, null);

        if (deviceId == null) {
            // 生成 UUID (使用 Java 标准库)
            deviceId = UUID.randomUUID().toString();

            // 持久化 ID
            devicePreferences.edit()
                    .putString(PREF_UNIQUE_ID, deviceId)
                    .apply(); // 异步提交
        }

        return deviceId;
    }

    /**
     * 获取客户端语言设置
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }


    /**
     * 获取网络环境
     */
    public static String getNetwork() {
        String ret = "unknown";
        try {
            // A SecurityException from the telephony query leaves the result as "unknown".
            ret = CpNetUtil.getInstance().getNetworkType(AppActivity.getInstance());
        } catch (SecurityException ignored) {
            // ignored
        }
        return ret;
    }


    /**
     * 获取OAID（用于广告）
     *
     * @return OAID
     */
    public static String getOAID() {
        Log.d("SDKClass", "GET OAID:" + sOaid);
        return sOaid;
    }

    /**
     * 初始化隐私相关的SDK（OAID、Bugly、广告）。
     * 在用户同意隐私政策后调用。
     */
    public static void initPrivacySdks() {
        AppActivity activity = AppActivity.getInstance();
        if (activity == null) {
            Log.e("SDKClass", "initPrivacySdks: AppActivity is null");
            return;
        }
        Log.i("SDKClass", "initPrivacySdks: user consented, initializing SDKs");
        SDKClass.fetchOAID(activity);
        BuglyAgent.initSDK(activity, "YOUR_BUGLY_APP_ID");
        RewardAdManager.getInstance().init(AppActivity.getInstance());
    }

    /**
     * 客户端登录
     *
     * @param type 平台类型
     */
    public static void login(int type) {
        TapTapManager.getInstance().login();
    }

    /**
     * 客户端登出
     *
     * @param type 平台类型
     */
    public static void logout(int type) {
        TapTapManager.getInstance().logout();
    }

    public static void bind(int type) {

    }

    public static void unBind(int type) {

    }

    /**
     * 自定义事件
     */
    public static void customSDKEvent(String type, String data, String data1) {
    }

    public static String toJson(Object data) {
        // null becomes the empty string, and a String passes through unchanged so
        // already-serialized JSON is not quoted twice. Any other object goes through Gson; for
        // example, an AdResultParam becomes a JSON object string.
        if (data == null) {
            return "";
        }
        if (data instanceof String) {
            return data.toString();
        }
        return new com.google.gson.Gson().toJson(data);
    }

    /**
     * Set through the SDKWrapper init; the static methods don't use it and go through
     * AppActivity.getInstance() instead.
     */
    public Context getContext() {
        return context;
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    public static void onSystemBack() {
        platformCallback(GameConstants.onSystemBack, null);
    }

    public static void reportEvent(String name, String data) {
        Log.d("SDKClass", "reportEvent: " + name + ", param: " + data);
    }

    public static void onReportEvent(Map<String, Object> eventList) {
        platformCallback(GameConstants.onReportEvent, eventList);
    }

    public static List<String> paramToArray(String data) {
        List<String> ret = new ArrayList<>();
        // Invalid JSON returns an empty list instead of throwing; for example, ["a","b"] gives a
        // list of a and b.
        try {
            JSONArray arr = new JSONArray(data);
            for (int i = 0; i < arr.length(); i++) {
                ret.add(arr.getString(i));
            }
        } catch (Exception ignored) {
            // ignored
        }
        return ret;
    }

    public static void restart() {
        // Script evaluation is posted to the game thread, so this method returns before the
        // restart runs.
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Root&&Root.restart();");
            }
        });
    }

    public static void onLogout(String data) {
        platformCallback(GameConstants.onLogout, data);
    }

    public static void onLoginResult(LoginResultParam data) {
        platformCallback(GameConstants.onLoginResult, data);
    }

    public static String platformCall(final String methodName, final String param) {
        // Every method name returns callResultSuccess. Only clipboardCopy has a side effect, and
        // it is queued to the UI thread, so the return value does not confirm that the copy
        // happened.
        if (methodName.equals(GameConstants.clipboardCopy)) {
            AppActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager clipboard = (ClipboardManager) AppActivity.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", param);
                    clipboard.setPrimaryClip(clip);
                }
            });
            return GameConstants.callResultSuccess;
        } else {
            return GameConstants.callResultSuccess;
        }
    }

    public static void showRewardAd(String adid) {
        // The request runs on the UI thread, and this method returns before the ad request starts.
        AppActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RewardAdManager.getInstance().showRewardAd(adid);
            }
        });
    }


    public static void onRewardAdShow(AdResultParam data) {
        platformCallback(GameConstants.onRewardAdShow, data);
    }

    public static void onRewardAdFinish(AdResultParam data) {
        platformCallback(GameConstants.onRewardAdFinish, data);
    }

    public static void onPayResult(String data, int code) {
        PayResultParam result = new PayResultParam();
        // code carries the string result and payCode the integer status, such as
        // PayCode_PAY_PENDING.
        result.code = data;
        result.payCode = code;

        platformCallback(GameConstants.onPayResult, result);
    }

    public static void logoutPlatform() {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Root&&Root.Logic_User.loginPlatform();");
            }
        });
    }

    /**
     * 回调平台事件，支持各种类型的参数
     * @param name 事件名称
     * @param data 事件参数，可以是任意对象
     */
    public static void platformCallback(String name, Object data) {
        // 转义后放入 JS 单引号字符串
        String text = toJson(data).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // Escaping happens on the calling thread, before posting. Example: the data it's becomes
        // it\'s inside the quoted argument, so the string literal stays closed. name is inserted
        // unescaped, so it must contain no quotes, as the GameConstants callback names do.
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                // Optional chaining makes the call do nothing if Root or Root.Platform is missing
                // on the script side.
                String script = "Root?.Platform?.platformCallback('" + name + "','" + text + "');";
                Log.i("platformCallback", script);
                CocosJavascriptJavaBridge.evalString(script);
            }
        });
    }
}

/*
 * Drives TapTap sign-in for the game as a process-wide singleton: init configures the SDK,
 * registers a compliance listener and starts the payment manager, while login and logout run on
 * the activity's UI thread. A successful login is not reported directly; doComplianceCheck parks a
 * success runnable in mPendingComplianceSuccess and starts the compliance check, and the listener
 * runs it only when the result code is 500. Any other code clears the compliance flag, shows a
 * toast, reports a failed login and asks SDKClass to restart. init must come before login, logout
 * and doPay, and destroy clears the state so init is needed again.
 */
package com.weltebex.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.weltebex.GameConstants;
import com.weltebex.sdk.param.LoginResultParam;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.core.TapTapEvent;
import com.taptap.sdk.core.TapTapEventOptions;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.taptap.sdk.update.TapTapUpdate;

import java.util.Map;

import org.json.JSONObject;

public class TapTapManager {
    private static final String TAG = "TapTapManager";

    /**
     * Created lazily on the first getInstance call and never reset, not even by destroy.
     */
    private static TapTapManager sInstance;
    /**
     * Set at the end of init and cleared by destroy; login and logout only log while it is false.
     */
    private boolean isInitialized = false;
    /**
     * Written by the compliance listener (true only for code 500) and cleared by logout,
     * onLoginFail and destroy.
     */
    private boolean hasCheckedCompliance = false;
    private Activity activity;
    private TapTapPayManager payManager;

    /**
     * 强制新登录标志（logout后置为true，下次login跳过缓存强制弹新登录界面）
     */
    private boolean mForceFreshLogin = false;

    /**
     * 待防沉迷认证通过后执行的回调（登录成功时需要等防沉迷认证）
     */
    private Runnable mPendingComplianceSuccess;

    /**
     * 私有构造函数（单例模式）
     */
    private TapTapManager() {
    }

    /**
     * 获取单例实例
     */
    public static TapTapManager getInstance() {
        if (sInstance == null) {
            sInstance = new TapTapManager();
        }
        return sInstance;
    }

    /**
     * 检查是否已初始化
     */
    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * 检查防沉迷是否已验证通过
     */
    public boolean isComplianceChecked() {
        return hasCheckedCompliance;
    }

    /**
     * 初始化 TapTap SDK
     *
     * @param activity    上下文 Activity
     * @param clientId    TapTap Client ID
     * @param clientToken TapTap Client Token
     */
    public void init(Activity activity, String clientId, String clientToken) {

        // Kept for the UI-thread posts in login and logout, for compliance startup and for toasts;
        // destroy sets it to null.
        this.activity = activity;

        // 1. 初始化核心 SDK 配置
        TapTapSdkOptions coreOptions = new TapTapSdkOptions(clientId, clientToken, 0);
        coreOptions.setScreenOrientation(0);
        coreOptions.setEnableLog(false); // 生产环境建议关闭 Debug 日志

        // 2. 初始化防沉迷配置
        TapTapComplianceOptions complianceOptions = new TapTapComplianceOptions(true, false);

        // 3. 埋点配置
        TapTapEventOptions eventOptions = TapTapEventOptions.builder()
                .channel("aliens")  // 渠道号
                .autoIAPEventEnabled(true)
                .overrideBuiltInParameters(false)
                .properties(new JSONObject())
                .disableAutoLogDeviceLogin(false)
                .disableReflectionOAID(true)
                .setOaidCert("cert")
                .build();
        // 执行初始化
        TapTapSdk.init(activity, coreOptions, complianceOptions, eventOptions);

        // 4. 注册防沉迷回调监听
        TapTapCompliance.registerComplianceCallback(new TapTapComplianceCallback() {
            @Override
            public void onComplianceResult(int code, Map kvMap) {
                Log.d(TAG, "onComplianceResult code=" + code);
                // 使用 switch 处理各种状态码
                switch (code) {
                    // Code 500 is the only success case: the parked login result is delivered
                    // first, then SDKClass.initPrivacySdks runs, and the runnable is dropped so a
                    // later 500 cannot report the same login twice.
                    case 500:
                        // 防沉迷认证成功，执行待处理的登录成功回调
                        if (mPendingComplianceSuccess != null) {
                            mPendingComplianceSuccess.run();
                            mPendingComplianceSuccess = null;
                        }

                        SDKClass.initPrivacySdks();
                        break;

                    // Code 1001 logs out of both TapTap and the platform, and then also takes the
                    // failure branch below because it is not 500.
                    case 1001:
                        TapTapLogin.logout();
                        SDKClass.logoutPlatform();
                        break;

                }

                // Computed after the switch so the flag reflects only the latest result, which
                // isComplianceChecked returns.
                hasCheckedCompliance = (code == 500);

                // Every non-500 code ends here, including 1001; the parked success runnable stays
                // in place until a later 500 or destroy.
                if (!hasCheckedCompliance) {
                    // 1. 轻提示
                    showComplianceToast(code);
                    // 2. SDK 登录失败回调（内部重置标记）
                    onLoginFail("onCompliance err:" + code);
                    // 3. 通知上层重启
                    SDKClass.restart();
                }
            }
        });

        // 5. 初始化支付管理器
        payManager = new TapTapPayManager();
        // Besides building the IAP client, this replays unfinished purchases through server
        // verification, independent of any login.
        payManager.init(activity);

        isInitialized = true;
        Log.d(TAG, "TapTap SDK initialized");


        // 6. 检查强制更新
        TapTapUpdate.checkForceUpdate();
    }

    /**
     * 执行登录
     */
    public void login() {
        // Calls before init or after destroy only log.
        if (!isInitialized || activity == null) {
            Log.e(TAG, "TapTapManager not initialized");
            return;
        }
        activity.runOnUiThread(() -> {
            TapTapAccount currentAccount = TapTapLogin.getCurrentTapAccount();
            // A cached account skips the login screen unless logout asked for a fresh login;
            // either way compliance runs before success is reported. Example: restarting the app
            // with a cached account goes straight to doComplianceCheck.
            if (currentAccount != null && !mForceFreshLogin) {
                doComplianceCheck(currentAccount);
                return;
            }
            // Cleared before the login screen opens, so only the first login after a logout is
            // forced; a cancel or failure does not set it again.
            mForceFreshLogin = false;
            Log.i(TAG, "TapTapManager loginWithScopes");
            String[] requestScopes = {"public_profile"};
            // Only public_profile is requested; success feeds the same compliance path as a cached
            // account, while cancel and failure report a login failure at once.
            TapTapLogin.loginWithScopes(activity, requestScopes, new TapTapCallback<TapTapAccount>() {
                @Override
                public void onSuccess(TapTapAccount result) {
                    doComplianceCheck(result);
                }

                @Override
                public void onCancel() {
                    onLoginFail("cancel");
                }

                @Override
                public void onFail(TapTapException exception) {
                    onLoginFail(exception.getMessage());
                }
            });
        });
    }

    /**
     * 执行登出
     * 逻辑：
     * 1. 调用 TapTapLogin.logout() 清除本地 SDK 账号状态
     * 2. 回调 SDKClass.onLogout("Android")
     */
    public void logout() {
        if (!isInitialized || activity == null) {
            Log.e(TAG, "TapTapManager not initialized");
            return;
        }
        // Both flags change synchronously, before the UI-thread post, so a login() posted
        // afterwards sees mForceFreshLogin set and shows the login screen.
        hasCheckedCompliance = false;
        mForceFreshLogin = true;
        activity.runOnUiThread(() -> {
            TapTapLogin.logout();
            // The game is told only after the SDK account is cleared, with GameConstants.Channel
            // as the channel.
            SDKClass.onLogout(GameConstants.Channel);
        });
    }

    /**
     * After destroy payManager is null and the order is dropped with a log line.
     */
    public void doPay(String orderJson) {
        if (payManager != null) {
            payManager.doPay(orderJson);
        } else {
            Log.e(TAG, "TapTapPayManager not initialized");
        }
    }

    public Activity getActivity() {
        return activity;
    }

    // ===== 防沉迷认证 =====

    /**
     * 启动防沉迷认证，认证通过后执行登录成功回调
     */
    private void doComplianceCheck(TapTapAccount account) {
        // Values are copied out now because the runnable runs later, from the compliance listener.
        // A second call before the listener fires replaces the runnable, so only the latest
        // account can be reported.
        String openId = account.getOpenId();
        String accessToken = account.getAccessToken().toString();

        // 注册待执行的登录成功回调，防沉迷认证通过后由 registerComplianceCallback 触发
        mPendingComplianceSuccess = () -> onLoginSuccess(openId, accessToken);

        // 启动防沉迷认证
        TapTapCompliance.startup(this.activity, account.getUnionId());
    }

    /**
     * 通知游戏登录成功（防沉迷认证通过后调用）。
     * 同时设置埋点的用户 ID。
     */
    private void onLoginSuccess(String openId, String accessToken) {
        // The analytics user id is set before the game is notified; the same openId becomes the
        // uid in the result.
        TapTapEvent.setUserId(openId, new JSONObject());
        LoginResultParam result = new LoginResultParam();
        result.code = GameConstants.Code_Suss;
        result.channel = GameConstants.Channel;
        result.uid = openId;
        result.token = accessToken;
        SDKClass.onLoginResult(result);
    }

    private void onLoginFail(String message) {
        // Clearing the flag keeps isComplianceChecked false after any failed login, whether it
        // came from a cancel, an SDK failure or a compliance code.
        hasCheckedCompliance = false;
        LoginResultParam result = new LoginResultParam();
        result.code = GameConstants.Code_Fail;
        result.channel = GameConstants.Channel;
        // A null message, as from an exception without one, is sent as an empty string.
        result.message = message != null ? message : "";
        SDKClass.onLoginResult(result);
    }

    // ===== 防沉迷合规 =====

    /**
     * 在主线程 Toast 提示防沉迷失败原因
     */
    private void showComplianceToast(int code) {
        // Known codes map to fixed messages; any other code, e.g. 1234, shows the generic text
        // with the number appended.
        String message;
        switch (code) {
            case 1000:
                message = "防沉迷认证已退出，请重新登录";
                break;
            case 9002:
                message = "实名认证已取消，请重新认证";
                break;
            case 1200:
                message = "网络连接失败，请检查网络后重试";
                break;
            case 1100:
                message = "因年龄限制无法进入游戏";
                break;
            case 1050:
                message = "今日游戏时长已用完";
                break;
            case 1030:
                message = "当前时段无法进行游戏";
                break;
            case 1001:
                message = "已切换账号，请重新登录";
                break;
            default:
                message = "验证失败，请重试 (code=" + code + ")";
                break;
        }

        // Toasts need a looper thread, so the message is posted to the main looper; activity is
        // read when the post runs, and a destroy in between suppresses the toast.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity != null) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ===== 生命周期 =====

    public void destroy() {
        // Resets every flag and the parked runnable and releases the pay manager; the singleton
        // survives, so init must be called again before use.
        isInitialized = false;
        hasCheckedCompliance = false;
        mForceFreshLogin = false;
        mPendingComplianceSuccess = null;
        if (payManager != null) {
            payManager.destroy();
            payManager = null;
        }
        activity = null;
    }
}

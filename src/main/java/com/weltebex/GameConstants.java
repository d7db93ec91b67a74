/*
 * Shared constants for the Java SDK layer and the game script. They cover ad type ids, the ad
 * outcome codes carried in AdResultParam, payment status codes, bind platform ids, the method
 * names passed to platformCall, the OK/FAIL strings it returns, and the callback names that
 * SDKClass.platformCallback places as the first argument of the script call.
 */
package com.weltebex;

public interface GameConstants {
    // 渠道编号
    String Channel = "Android";

    // 广告类型定义
    String AD_TYPE_BANNER = "1";         // 横幅
    String AD_TYPE_INTERSTITIAL = "2";   // 插屏
    String AD_TYPE_REWARDED = "3";       // 激励视频

    // 广告结果
    int AdCode_Suss = 0;        // 广告放映成功
    /**
     * RewardAdManager reports AdCode_Suss when an ad shows and when it closes with a valid reward,
     * AdCode_WatchFail when it closes without one, and AdCode_LoadFail when a load or playback
     * fails.
     */
    int AdCode_WatchFail = 1;   // 未观看完
    int AdCode_Loading = 2;     // 广告加载中
    int AdCode_Skip = 3;        // 广告跳过
    int AdCode_LoadFail = 4;  // 广告加载失败

    // 支付返回状态
    int PayCode_PAY_URL_INVALID = 100;       //支付地址无效
    int PayCode_INVALID_PARAM = 101;         //参数非法
    int PayCode_PAY_PENDING = 102;           //支付进行中
    int PayCode_SERVER_VERIFY_ERROR = 103;   //服务器验证错误
    int PayCode_COMPLIANCE_LIMIT = 104;      //合规限制

    // 绑定enum
    int BindEnum_Google = 1;
    int BindEnum_Facebook = 2;
    int BindEnum_Twitter = 3;

    /**
     * These are method names for platformCall; clipboardCopy is the only one with its own branch
     * there.
     */
    String reportInit = "reportInit";
    String reportEventStart = "reportEventStart";
    String reportEventEnd = "reportEventEnd";
    String reportEventCancel = "reportEventCancel";
    String reportUser = "reportUser";
    String reportEvent = "reportEvent";
    String productInfo = "productInfo";
    String clipboardCopy = "clipboardCopy";
    String isSdkPreload = "isSdkPreload";
    String adDebug = "adDebug";

    /**
     * platformCall returns callResultSuccess for clipboardCopy and for every other name alike.
     */
    String callResultFail = "FAIL";
    String callResultSuccess = "OK";

    // 回调函数名（支付成功、登录成功绑定成功等）
    String onLoginResult = "onLoginResult";
    String onUnBindResult = "onUnBindResult";
    String onBindResult = "onBindResult";
    String onPayResult = "onPayResult";
    String onLogout = "onLogout";
    String onRewardAdShow = "onRewardAdShow";
    String onRewardAdFinish = "onRewardAdFinish";
    String onReportEvent = "onReportEvent";
    String onSystemBack = "onSystemBack";
    String onProductResult = "onProductResult";

    /**
     * These are result codes held as text. Compare them as strings: Code_Suss is "0", not the
     * integer 0.
     */
    String Code_Suss = "0";
    String Code_PayPending = "100";
    String Code_UserCollision = "1";
    String Code_TokenError = "-2";
    String Code_Timeout = "-3";
    String Code_BindError = "-4";
    String Code_Fail = "-1";
}

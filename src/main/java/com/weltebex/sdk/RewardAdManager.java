/*
 * Drives one rewarded video ad through the Pangle SDK for the game. init stores the Activity,
 * starts the SDK and preloads an ad once startup succeeds. showRewardAd then either plays a cached
 * ad, waits for a running load by setting showWhenCached, or loads an ad and plays it once cached.
 * Four flags shared by all listeners keep to one load and one showing at a time, and results reach
 * the game through SDKClass.onRewardAdShow and onRewardAdFinish. After each close or playback
 * error the ad is dropped and a new preload starts.
 */
package com.weltebex.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.weltebex.GameConstants;
import com.weltebex.saiji.ad.R;
import com.weltebex.sdk.param.AdResultParam;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

/**
 * 激励广告管理器。
 * 单例模式，负责穿山甲 SDK 初始化、广告预加载、展示、回调管理。
 */
public class RewardAdManager {
    private static final String TAG = "RewardAdManager";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static RewardAdManager sInstance;

    /**
     * Blocks a second request while a load is in flight; it is cleared on load error or once the
     * ad is cached.
     */
    private boolean isAdLoading = false;
    /**
     * True from onAdShow until the ad closes or playback fails; showRewardAd refuses new requests
     * while it is set.
     */
    private boolean isAdShowing = false;
    /**
     * Becomes true only when onRewardArrived reports a valid reward; onAdClose uses it to choose
     * between Suss and WatchFail.
     */
    private boolean hasRewarded = false;
    /**
     * Set when showRewardAd arrives during a load. The preload listener then shows the ad or
     * reports LoadFail, and showAd clears the flag.
     */
    private boolean showWhenCached = false;
    private Activity activity;

    /// 激励广告实例，预加载或展示时创建
    private TTRewardVideoAd mRewardVideoAd;

    public static RewardAdManager getInstance() {
        if (sInstance == null) {
            sInstance = new RewardAdManager();
        }
        return sInstance;
    }

    /**
     * 构建激励广告 AdSlot
     */
    private AdSlot buildRewardAdSlot() {
        // Both loadAndShow and preloadAd build their slot here: portrait orientation, sound on,
        // and the reward code id read from string resources. It needs activity to be non-null.
        return new AdSlot.Builder()
                .setCodeId(activity.getString(R.string.pangle_reward_code_id))
                .setOrientation(TTAdConstant.VERTICAL)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(false)
                        .build())
                .build();
    }

    /**
     * 构建穿山甲 SDK 配置
     */
    private TTAdConfig buildConfig(Context context) {
        // useMediation(true) goes with the MediationAdSlot in buildRewardAdSlot and the mediation
        // privacy config from getTTCustomController.
        return new TTAdConfig.Builder()
                .appId(context.getString(R.string.pangle_app_id))
                .appName(context.getString(R.string.pangle_app_name))
                .useMediation(true)
                .debug(false)
                .themeStatus(0)
                .supportMultiProcess(false)
                .customController(getTTCustomController())
                .build();
    }

    /**
     * 创建 TTCustomController 实例
     *
     * @return TTCustomController 实例
     */
    private TTCustomController getTTCustomController() {
        // Every permission query answers true, and the mediation config turns on programmatic
        // recommendation without limiting personalized ads.
        return new TTCustomController() {
            @Override
            public boolean isCanUseLocation() {
                return true;
            }

            @Override
            public boolean isCanUsePhoneState() {
                return true;
            }

            @Override
            public boolean isCanUseAndroidId() {
                return true;
            }

            @Override
            public boolean isCanUseWifiState() {
                return true;
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return true;
            }

            @Override
            public IMediationPrivacyConfig getMediationPrivacyConfig() {
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isProgrammaticRecommend() {
                        return true;
                    }

                    @Override
                    public boolean isLimitPersonalAds() {
                        return false;
                    }
                };
            }
        };
    }

    /**
     * 加载并缓存广告，等 onRewardVideoCached 触发后自动展示
     */
    private void loadAndShow() {
        // Guards against overlapping loads. showRewardAd returns before reaching this point while
        // isAdLoading is true.
        if (isAdLoading) return;
        isAdLoading = true;

        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        AdSlot adSlot = buildRewardAdSlot();
        // Only the cached callback that carries the ad triggers display. onRewardVideoAdLoad just
        // stores the ad, so isAdLoading stays true until caching finishes.
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.w(TAG, "load failed: code=" + code + ", msg=" + message);
                isAdLoading = false;
                mRewardVideoAd = null;
                // Unlike a failed preload, a failed load always reaches the game.
                SDKClass.onRewardAdFinish(new AdResultParam(GameConstants.AdCode_LoadFail, null));
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                mRewardVideoAd = ad;
            }

            @Override
            public void onRewardVideoCached() {
                // 不传 ad，无法展示
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                mRewardVideoAd = ad;
                isAdLoading = false;
                // This path plays the ad as soon as it is cached, whether or not showWhenCached
                // was set.
                showAd();
            }
        });
    }

    /**
     * 预加载广告，不展示，回调仅更新内部状态
     */
    private void preloadAd() {
        // activity 为 null 时跳过
        if (activity == null) return;
        // Skips when a load is already running; a request made meanwhile sets showWhenCached and
        // is served when that load finishes.
        if (isAdLoading) return;
        isAdLoading = true;

        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        AdSlot adSlot = buildRewardAdSlot();
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.w(TAG, "preload failed: code=" + code + ", msg=" + message);
                isAdLoading = false;
                mRewardVideoAd = null;
                // A request that waits for this preload gets the load failure.
                if (showWhenCached) {
                    // Cleared before reporting, so a later preload does not answer the same
                    // request a second time.
                    showWhenCached = false;
                    SDKClass.onRewardAdFinish(new AdResultParam(GameConstants.AdCode_LoadFail, null));
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                mRewardVideoAd = ad;
            }

            @Override
            public void onRewardVideoCached() {
                // 不传 ad，无法展示
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                mRewardVideoAd = ad;
                isAdLoading = false;
                Log.d(TAG, "preload: cached, ready to show");
                // With no pending request, the ad just stays in mRewardVideoAd for the next
                // showRewardAd call.
                if (showWhenCached) {
                    showAd();
                }
            }
        });
    }

    /**
     * Attaches a fresh interaction listener and then starts playback on activity. If the ad or the
     * activity is null, it returns without sending any callback to the game.
     */
    private void showAd() {
        if (mRewardVideoAd == null || activity == null) return;
        // Clearing the flag here covers both the waiting-preload path and a direct show.
        showWhenCached = false;

        mRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                isAdShowing = true;
                // Reset at show time so a reward from an earlier ad cannot carry over.
                hasRewarded = false;
                SDKClass.onRewardAdShow(new AdResultParam(GameConstants.AdCode_Suss, null));
            }

            @Override
            public void onAdVideoBarClick() {
            }

            @Override
            public void onAdClose() {
                isAdShowing = false;
                // Example: onRewardArrived(true, ...) before close gives AdCode_Suss, and a close
                // with no valid reward gives AdCode_WatchFail.
                if (hasRewarded) {
                    SDKClass.onRewardAdFinish(new AdResultParam(GameConstants.AdCode_Suss, null));
                } else {
                    SDKClass.onRewardAdFinish(new AdResultParam(GameConstants.AdCode_WatchFail, null));
                }
                hasRewarded = false;
                // Dropping the played ad makes showRewardAd load again, unless the preload that
                // follows has already cached one.
                mRewardVideoAd = null;
                preloadAd();
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onVideoError() {
                // A playback error clears the state, reports AdCode_LoadFail and starts a preload,
                // just as a close does.
                isAdShowing = false;
                hasRewarded = false;
                mRewardVideoAd = null;
                SDKClass.onRewardAdFinish(new AdResultParam(GameConstants.AdCode_LoadFail, null));
                preloadAd();
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMessage) {
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                // This may arrive with false; the last value received before close decides the
                // result.
                hasRewarded = isRewardValid;
            }

            @Override
            public void onSkippedVideo() {
            }
        });
        mRewardVideoAd.showRewardVideoAd(activity);
    }

    /**
     * 销毁，清理引用
     */
    public void destroy() {
        // Resets every flag so that a later init starts from an empty state.
        isAdLoading = false;
        isAdShowing = false;
        hasRewarded = false;
        showWhenCached = false;
        mRewardVideoAd = null;
        // With activity null, showRewardAd and preloadAd return at once until init runs again.
        activity = null;
    }

    /**
     * 初始化穿山甲 SDK，并预加载广告
     *
     * @param activity 用于构建 AdSlot 和展示广告的 Activity
     */
    public void init(Activity activity) {
        // Must be set before the SDK starts, because the preload in the success callback builds
        // the ad slot from it.
        this.activity = activity;

        TTAdSdk.init(activity, buildConfig(activity));
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                // A failed start only logs; later showRewardAd calls still reach loadAndShow,
                // since activity is set.
                preloadAd();
            }

            @Override
            public void fail(int code, String message) {
                Log.e(TAG, "Pangle SDK init failed: " + code + ", " + message);
            }
        });
    }

    /**
     * 展示奖励视频。
     * 如已有缓存则直接展示，无缓存则实时加载并展示。
     */
    public void showRewardAd(String adid) {
        if (activity == null) {
            Log.e(TAG, "not initialized");
            return;
        }

        if (isAdShowing) {
            Log.w(TAG, "ad already showing");
            return;
        }

        // Instead of starting a second load, marks the request so the running preload shows the ad
        // or reports failure.
        if (isAdLoading) {
            Log.w(TAG, "ad already loading, will show when cached");
            showWhenCached = true;
            return;
        }

        // A cached ad plays at once; otherwise loadAndShow fetches one and shows it when it is
        // cached.
        if (mRewardVideoAd != null) {
            showAd();
        } else {
            loadAndShow();
        }
    }
}

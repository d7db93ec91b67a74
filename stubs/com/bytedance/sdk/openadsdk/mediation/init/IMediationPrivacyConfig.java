package com.bytedance.sdk.openadsdk.mediation.init;

/** Stands in for the ad SDK's mediation privacy settings. */
public interface IMediationPrivacyConfig {
    boolean isProgrammaticRecommend();

    boolean isLimitPersonalAds();
}

package com.bytedance.sdk.openadsdk.mediation.init;

/** Stands in for the ad SDK's default mediation privacy settings, which the app overrides. */
public class MediationPrivacyConfig implements IMediationPrivacyConfig {
    @Override
    public boolean isProgrammaticRecommend() {
        return true;
    }

    @Override
    public boolean isLimitPersonalAds() {
        return false;
    }
}

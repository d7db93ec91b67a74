package com.bytedance.sdk.openadsdk.mediation.ad;

/** Stands in for the ad SDK's mediation options of an ad request. */
public class MediationAdSlot {
    public static class Builder {
        public Builder setMuted(boolean muted) {
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot();
        }
    }
}

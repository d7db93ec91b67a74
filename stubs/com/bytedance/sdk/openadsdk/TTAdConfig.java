/*
 * Keeps only the app id; the SDK's config also keeps the other builder settings.
 */
package com.bytedance.sdk.openadsdk;

/** Stands in for the ad SDK's configuration: the app id is all the stand-in keeps. */
public class TTAdConfig {
    final String appId;

    private TTAdConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder useMediation(boolean useMediation) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder themeStatus(int themeStatus) {
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            return this;
        }

        public Builder customController(TTCustomController controller) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(appId);
        }
    }
}

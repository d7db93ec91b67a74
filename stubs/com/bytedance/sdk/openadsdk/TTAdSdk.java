package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Stands in for the ad SDK's entry point: init with an app id, then start, succeed here. */
public class TTAdSdk {
    static boolean started;
    private static TTAdConfig config;

    public interface Callback {
        void success();

        void fail(int code, String message);
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Callback callback) {
        if (config == null || config.appId == null || config.appId.isEmpty()) {
            callback.fail(4000, "init was not called with an app id");
            return;
        }
        started = true;
        callback.success();
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}

package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Stands in for the ad SDK's manager: makes ad loaders. */
public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}

package com.bytedance.sdk.openadsdk;

/** Stands in for the ad SDK's constants. */
public interface TTAdConstant {
    int VERTICAL = 1;
}

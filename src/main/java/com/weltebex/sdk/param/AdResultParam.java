package com.weltebex.sdk.param;

/** onRewardAdShow / onRewardAdFinish data: an AdCode and an optional message. */
public class AdResultParam {
    public int code;
    public String message;

    public AdResultParam(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

package com.weltebex.sdk.param;

/** The order's extra data (PayParam.extraData), carried to the game server. */
public class PayExtra {
    public int aId;
    public int acId;
    public int refId;
}

package com.weltebex.sdk.param;

/** The purchase that is sent to the game server for verification. */
public class PayCallbackParam {
    public String serverId;
    public String roleId;
    public String productId;
    public int tid;
    public String purchaseToken;
    public String orderId;
    public String extra;
    public String currency;
    public double price;
    public String packageName;
    public String channel;
}

package com.weltebex.sdk.param;

/** The order that the script hands to doPay, as JSON. */
public class PayParam {
    public String serverId;
    public String roleId;
    public String tid;
    public String productId;
    public String price;
    public String extraData;
}

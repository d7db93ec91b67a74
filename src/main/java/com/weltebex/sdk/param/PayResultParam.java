package com.weltebex.sdk.param;

/** onPayResult's data: the result code and the payment code. */
public class PayResultParam {
    public String code;
    public int payCode;
}

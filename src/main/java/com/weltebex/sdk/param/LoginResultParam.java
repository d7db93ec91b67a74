package com.weltebex.sdk.param;

/** onLoginResult's data, as the script reads it. */
public class LoginResultParam {
    public String code;
    public String channel;
    public String uid;
    public String token;
    public String message;
}

// Stand-in for the sign-in service's account: ids and access token of the signed-in user.
package com.taptap.sdk.login

import org.json.JSONObject

class TapTapAccount(val openId: String, val unionId: String, val accessToken: AccessToken) {

    /** The token string, as sent to servers. */
    class AccessToken(private val token: String) {
        override fun toString() = token
    }

    internal fun toJson(): String = JSONObject()
        .put("openid", openId)
        .put("unionid", unionId)
        .put("access_token", accessToken.toString())
        .toString()

    internal companion object {
        fun fromJson(json: String): TapTapAccount = JSONObject(json).let {
            TapTapAccount(it.getString("openid"), it.getString("unionid"), AccessToken(it.getString("access_token")))
        }
    }
}

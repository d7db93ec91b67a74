/*
 * Wraps the injected login service. openId parses the stored account string as JSON, hasLogin
 * checks that the account is not blank, and login starts the login flow with the basic_info scope
 * and passes a String result to the caller's callback.
 */
package com.taptap.payment.protocol.utils

import android.app.Activity
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import org.json.JSONObject

internal object TapPaymentLoginUtils {
    const val OPEN_ID_PARAMS_KEY = "openid"

    private val loginService: LoginService by ServiceManagerComponent.inject<LoginService>()

    val openId: String
        get() {
            try {
                // A null account returns "" before any parsing; a missing key gives optString's
                // empty default; a blank account throws during parsing.
                return JSONObject(loginService.account ?: return "").optString(OPEN_ID_PARAMS_KEY)
            } catch (throwable: Exception) {
                throwable.report()
            }
            // Reached only after a parse failure has been reported, so callers get an empty id
            // instead of an exception.
            return ""
        }

    /**
     * 用户数据不为空即认为已登录.
     */
    fun hasLogin(): Boolean {
        return !loginService.account.isNullOrBlank()
    }

    /**
     * 拉起登录框
     */
    fun login(activity: Activity, loginCallback: TapTapCallback<String>) {
        loginService.loginWithScopes(
            activity = activity,
            scopes = arrayOf("basic_info"),
            callback = loginCallback,
            beanType = String::class.java
        )
    }
}

// Stand-in for the sign-in service's implementation of LoginService, over TapTapLogin.
package com.taptap.sdk.login

import android.app.Activity
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.api.LoginService

internal class LoginServiceImpl : LoginService {
    override val account: String?
        get() = TapTapLogin.getCurrentTapAccount()?.toJson()

    override fun <T> loginWithScopes(
        activity: Activity, scopes: Array<String>, callback: TapTapCallback<T>, beanType: Class<T>,
    ) {
        TapTapLogin.loginWithScopes(activity, scopes, object : TapTapCallback<TapTapAccount> {
            override fun onSuccess(result: TapTapAccount) {
                callback.onSuccess(beanType.cast(if (beanType == String::class.java) result.toJson() else result))
            }

            override fun onFail(exception: TapTapException) = callback.onFail(exception)

            override fun onCancel() = callback.onCancel()
        })
    }
}

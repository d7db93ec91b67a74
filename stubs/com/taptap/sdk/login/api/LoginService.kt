// Stand-in for the sign-in service as other modules reach it through ServiceManager.
package com.taptap.sdk.login.api

import android.app.Activity
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.servicemanager.ServiceManager

interface LoginService : ServiceManager.Service {
    /** The signed-in account as JSON ("openid", "unionid", "access_token"), or null. */
    val account: String?

    /** Signs in; the callback gets the account as JSON when [beanType] is String, else the TapTapAccount. */
    fun <T> loginWithScopes(activity: Activity, scopes: Array<String>, callback: TapTapCallback<T>, beanType: Class<T>)
}

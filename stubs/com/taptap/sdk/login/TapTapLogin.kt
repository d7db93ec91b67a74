// Stand-in for the sign-in service: sign-in always succeeds, as the user named by the system property
// tapsdk.login.user (default "player1"), and the account stays in SharedPreferences until logout.
// The access token is "<openId>.<random>", so the stub server can tell the user from it.
package com.taptap.sdk.login

import android.app.Activity
import android.content.Context
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import java.util.UUID

object TapTapLogin {
    const val USER_PROPERTY = "tapsdk.login.user"
    private const val PREFERENCES = "tapsdk_login"
    private const val KEY_ACCOUNT = "account"

    private val preferences
        get() = TapTapKit.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    @JvmStatic
    fun getCurrentTapAccount(): TapTapAccount? =
        preferences.getString(KEY_ACCOUNT, null)?.let { TapTapAccount.fromJson(it) }

    @JvmStatic
    fun loginWithScopes(activity: Activity, scopes: Array<String>, callback: TapTapCallback<TapTapAccount>) {
        val user = System.getProperty(USER_PROPERTY, "player1")
        val account = TapTapAccount(
            openId = user,
            unionId = "union-$user",
            accessToken = TapTapAccount.AccessToken("$user.${UUID.randomUUID()}"),
        )
        preferences.edit().putString(KEY_ACCOUNT, account.toJson()).apply()
        callback.onSuccess(account)
    }

    @JvmStatic
    fun logout() {
        preferences.edit().remove(KEY_ACCOUNT).apply()
    }
}

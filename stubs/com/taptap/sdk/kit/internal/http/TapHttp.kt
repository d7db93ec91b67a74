// Stand-in for the SDK kit's HTTP client, over OkHttp. The host is the system property tapsdk.server
// (the local stub server); every request carries the client id, and with enableAuthorization() the
// signed-in account's access token.
package com.taptap.sdk.kit.internal.http

import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.param.AbsTapHttpParam
import com.taptap.sdk.login.TapTapLogin
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class TapHttp private constructor(
    val module: String,
    val version: String,
    internal val logEnable: Boolean,
    readTimeoutMillis: Long,
    private val authorization: Boolean,
) {
    constructor() : this("", "", false, DEFAULT_TIMEOUT_MILLIS, false)

    /** Adds the client id, the SDK module and, with authorization, the account's token to each request. */
    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS)
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
                .header(HEADER_CLIENT_ID, TapTapKit.clientId)
                .header(HEADER_SDK, "$module/$version")
            if (authorization) {
                TapTapLogin.getCurrentTapAccount()?.let {
                    request.header(HEADER_AUTHORIZATION, "Bearer ${it.accessToken}")
                }
            }
            chain.proceed(request.build())
        }
        .build()

    fun get(path: String): AbsTapHttpParam<*> = AbsTapHttpParam.Get(this, path)

    fun postJson(path: String): AbsTapHttpParam<*> = AbsTapHttpParam.PostJson(this, path)

    class Builder internal constructor(private val module: String, private val version: String) {
        private var logEnable = false
        private var readTimeoutMillis = DEFAULT_TIMEOUT_MILLIS
        private var authorization = false

        fun setLogEnable(enable: Boolean) = apply { logEnable = enable }

        fun readTimeout(millis: Long) = apply { readTimeoutMillis = millis }

        fun enableAuthorization() = apply { authorization = true }

        fun build() = TapHttp(module, version, logEnable, readTimeoutMillis, authorization)
    }

    companion object {
        const val SERVER_PROPERTY = "tapsdk.server"
        const val HEADER_CLIENT_ID = "X-Client-Id"
        const val HEADER_SDK = "X-SDK-Module"
        const val HEADER_AUTHORIZATION = "Authorization"
        private const val DEFAULT_TIMEOUT_MILLIS = 15_000L

        fun newBuilder(module: String, version: String) = Builder(module, version)
    }
}

// Stand-in for the SDK kit's request parameters: a path on the server, query and JSON body.
package com.taptap.sdk.kit.internal.http.param

import com.taptap.sdk.kit.internal.http.TapHttp
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException

abstract class AbsTapHttpParam<P : AbsTapHttpParam<P>>(internal val http: TapHttp, private val path: String) {
    private val query = linkedMapOf<String, String>()
    protected var body = JSONObject()

    @Suppress("UNCHECKED_CAST")
    fun addQuery(key: String, value: String): P = apply { query[key] = value } as P

    @Suppress("UNCHECKED_CAST")
    fun addBody(body: JSONObject): P = apply {
        body.keys().forEach { this.body.put(it, body.get(it)) }
    } as P

    internal fun request(): Request {
        val server = System.getProperty(TapHttp.SERVER_PROPERTY)
            ?: throw IOException("no server: system property ${TapHttp.SERVER_PROPERTY} is not set")
        val url = (server.trimEnd('/') + path).toHttpUrl().newBuilder()
            .apply { query.forEach { (key, value) -> addQueryParameter(key, value) } }
            .build()
        return build(Request.Builder().url(url)).build()
    }

    protected abstract fun build(builder: Request.Builder): Request.Builder

    class Get internal constructor(http: TapHttp, path: String) : AbsTapHttpParam<Get>(http, path) {
        override fun build(builder: Request.Builder) = builder.get()
    }

    class PostJson internal constructor(http: TapHttp, path: String) : AbsTapHttpParam<PostJson>(http, path) {
        override fun build(builder: Request.Builder) =
            builder.post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
    }
}

// Stand-in for the SDK kit's HTTP call: sends the request on the IO dispatcher and parses the answer.
package com.taptap.sdk.kit.internal.http.call

import android.util.Log
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.http.param.AbsTapHttpParam
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TapHttpCall<T>(
    private val param: AbsTapHttpParam<*>,
    private val parser: TapHttpParser<T>,
    @Suppress("unused") private val retry: TapHttpRetry,
) {
    suspend fun enqueueResult(): Result<T> = withContext(Dispatchers.IO) {
        runCatching {
            val request = param.request()
            param.http.okHttpClient.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: ""
                if (param.http.logEnable) {
                    Log.d("TapHttp", "${request.method} ${request.url} -> ${response.code} $body")
                }
                response.code to body
            }
        }.fold(
            onSuccess = { (code, body) -> parser.parse(code, body) },
            onFailure = { Result.failure(it) }
        )
    }
}

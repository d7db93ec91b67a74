// Stand-in for the SDK kit's envelope handler: a non-null Result answers the call, null lets the decoder run.
package com.taptap.sdk.kit.internal.http.hanlder

import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import kotlinx.serialization.json.JsonObject

interface ITapHttpResponseHandler<T> {
    fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<T>?
}

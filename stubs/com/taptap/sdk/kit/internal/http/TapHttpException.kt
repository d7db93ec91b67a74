// Stand-in for the SDK kit's HTTP exceptions.
package com.taptap.sdk.kit.internal.http

import com.taptap.sdk.kit.internal.bean.TapHttpResponseError

sealed class TapHttpException(message: String) : Exception(message) {
    /** The server answered without a usable envelope, or with success but no readable data. */
    class ServerError(val error: TapHttpResponseError?) :
        TapHttpException(error?.msg ?: error?.error ?: "server error")
}

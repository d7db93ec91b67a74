// Stand-in for the SDK kit's logger: writes to android.util.Log.
package com.taptap.sdk.kit.internal

import android.util.Log

private const val DEFAULT_TAG = "TapSDK"

object TapLogger {
    fun logd(tag: String?, msg: String?) {
        Log.d(tag ?: DEFAULT_TAG, msg ?: "")
    }

    fun d(msg: String) {
        Log.d(DEFAULT_TAG, msg)
    }

    fun loge(tag: String?, msg: String? = null, throwable: Throwable? = null) {
        Log.e(tag ?: DEFAULT_TAG, msg ?: throwable?.message ?: "", throwable)
    }
}

fun logInfo(msg: String) {
    Log.i(DEFAULT_TAG, msg)
}

fun logError(msg: String, throwable: Throwable? = null) {
    Log.e(DEFAULT_TAG, msg, throwable)
}

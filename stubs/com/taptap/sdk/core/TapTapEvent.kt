// Stand-in for the SDK analytics: logs what it is given.
package com.taptap.sdk.core

import android.util.Log
import org.json.JSONObject

object TapTapEvent {
    internal const val TAG = "TapTapEvent"

    @JvmStatic
    fun setUserId(userId: String, properties: JSONObject) {
        Log.i(TAG, "setUserId $userId $properties")
    }
}

package com.taptap.sdk.update.internal

import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.logInfo

/**
 * Reports the force-update dialog's views and clicks under the session of the current check.
 */
object UpdateTracker {

    /** Renewed by every check, before the request, so the links carry that check's id. */
    var sessionId: String = generateSessionId()

    fun trackView(page: String) {
        logInfo("TapUpdate view page=$page session=$sessionId")
    }

    fun trackClick(page: String, button: String) {
        logInfo("TapUpdate click page=$page button=$button session=$sessionId")
    }
}

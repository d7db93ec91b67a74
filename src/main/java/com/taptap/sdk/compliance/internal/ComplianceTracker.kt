/*
 * Records a cancelled compliance step by logging its stage, session id and details at info level.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.kit.internal.logInfo

internal object ComplianceTracker {

    fun trackCancel(stage: String, sessionId: String, details: Map<String, String>) {
        logInfo("compliance cancel: stage=$stage, session_id=$sessionId, details=$details")
    }
}

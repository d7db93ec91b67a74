package com.taptap.sdk.compliance.model

object PlayLogModel {
    /** The play log session the play time is reported under. */
    var sessionId: String = ""
}

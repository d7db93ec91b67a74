package com.taptap.sdk.compliance.model

object TimingModel {
    /** Seconds between two play-time heartbeats. */
    var timingInterval: Int = 120
}

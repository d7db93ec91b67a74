package com.taptap.sdk.compliance

/**
 * Hears every code the compliance module dispatches (500 playable; 1000, 1001, 1030, 1050, 1100, 1200, 9002 ...).
 */
interface TapTapComplianceCallback {
    fun onComplianceResult(code: Int, extra: Map<String, Any?>?)
}

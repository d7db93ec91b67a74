/*
 * Sends one code and its extra map to every registered compliance callback.
 */
package com.taptap.sdk.compliance.internal

/**
 * @param code 回调code值
 */
internal class DispatchComplianceMessageTask(
    private val code: Int,
    private val extra: Map<String, Any?>?,
) {

    fun run() {
        // Iterating over an array snapshot lets callbacks be removed during dispatch.
        TapComplianceInternal.complianceCallbacks.toTypedArray().forEach {
            it.onComplianceResult(code, extra)
        }
    }
}

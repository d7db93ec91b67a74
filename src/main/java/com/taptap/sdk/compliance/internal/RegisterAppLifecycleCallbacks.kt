/*
 * Starts compliance lifecycle tracking only when play is allowed. If canPlay is false, run does
 * nothing.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker

internal class RegisterAppLifecycleCallbacks {

    fun run() {
        if (TapComplianceInternal.canPlay) {
            TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(TapComplianceInternal.appLifecycleCallback)
        }
    }
}

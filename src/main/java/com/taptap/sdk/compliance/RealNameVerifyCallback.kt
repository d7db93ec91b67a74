package com.taptap.sdk.compliance

import com.taptap.sdk.compliance.bean.IdentityVerifyState

/**
 * Outcome of the manual real-name dialog.
 */
interface RealNameVerifyCallback {
    fun onRealNameResult(result: IdentityVerifyState)

    fun onCloseRealName()
}

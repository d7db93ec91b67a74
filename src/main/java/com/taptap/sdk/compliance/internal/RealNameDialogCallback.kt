/*
 * Handles the manual real-name dialog. A verified result binds the user with its access token, and
 * closing the dialog dispatches code 9002.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.compliance.RealNameVerifyCallback
import com.taptap.sdk.compliance.bean.IdentityVerifyState

internal class RealNameDialogCallback : RealNameVerifyCallback {

    override fun onRealNameResult(result: IdentityVerifyState) {
        TapComplianceInternal.bindUser(result.accessToken)
    }

    override fun onCloseRealName() {
        TapComplianceInternal.notifyMessageInternal(9002)
    }
}

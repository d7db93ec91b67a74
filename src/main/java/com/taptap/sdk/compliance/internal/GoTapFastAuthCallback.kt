/*
 * Routes the outcomes of the quick TapTap authorization flow. Success binds the returned token. A
 * request for manual verification opens the real-name dialog. An under-review state opens the
 * under-review dialog. Closing dispatches code 9002.
 */
package com.taptap.sdk.compliance.internal

import android.app.Activity
import com.taptap.sdk.compliance.ComplianceAuthorizationCallback
import com.taptap.sdk.compliance.bean.IdentityVerifyState

internal class GoTapFastAuthCallback(
    private val activity: Activity,
    private val isManuallyEnable: Boolean,
) : ComplianceAuthorizationCallback {

    /**
     * Cancel clears isRunning and logs a startup-stage cancel tagged manual_verify or fast_verify
     * from isManuallyVerify, then dispatches code 1000.
     */
    override fun onCancel() {
        TapComplianceInternal.run {
            isRunning = false
            ComplianceTracker.trackCancel(
                stage = "startup",
                sessionId = currentSessionId,
                details = mapOf(
                    "identity_verify_type" to if (isManuallyVerify) "manual_verify" else "fast_verify",
                ),
            )
            notifyMessageInternal(1000)
        }
    }

    override fun onRealNameSuccess(identifyState: IdentityVerifyState) {
        // This flag is set on every successful quick authorization, before binding starts.
        TapComplianceInternal.isFirstUseTapRealName = true
        TapComplianceInternal.bindUser(identifyState.accessToken)
    }

    override fun goToRealNameManual(toPhoneAuth: Boolean) {
        TapComplianceInternal.showRealNameDialog(activity)
        // isManuallyVerify is set after the dialog is shown, and it later decides the tag that
        // onCancel logs. The isManuallyEnable value is passed through unchanged.
        TapComplianceInternal.isManuallyVerify = isManuallyEnable
    }

    override fun goToUnderReview() {
        TapComplianceInternal.showUnderReviewDialog(activity)
    }

    override fun onCloseRealName() {
        TapComplianceInternal.notifyMessageInternal(9002)
    }
}

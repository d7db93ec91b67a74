package com.taptap.sdk.compliance

import com.taptap.sdk.compliance.bean.IdentityVerifyState

/**
 * Outcome of the quick identification with the signed-in account.
 */
interface ComplianceAuthorizationCallback {
    fun onCancel()

    fun onRealNameSuccess(identifyState: IdentityVerifyState)

    fun goToRealNameManual(toPhoneAuth: Boolean)

    fun goToUnderReview()

    fun onCloseRealName()
}

/*
 * Finishes binding a user. A successful identity verification is saved as the current user, and
 * then a playability check runs with the caller's callback passed along.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.bean.UserInfo
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal class BindUserCallback(
    private val bindCallback: TapTapCallback<Any?>?,
) : TapTapCallback<IdentityVerifyState> {

    override fun onSuccess(result: IdentityVerifyState) {
        // The userId comes from TapComplianceInternal, not from the result. Only the token and
        // ageLimit come from the verified state.
        UserModel.updateCurrentUserInfo(
            UserInfo(
                userId = TapComplianceInternal.userId,
                clientToken = result.accessToken,
                ageLimit = result.ageLimit,
            ),
        )
        TapComplianceInternal.checkPlayable(bindCallback)
    }

    override fun onFail(exception: TapTapException) {
        // On failure the play check is skipped and the error goes straight to the caller, if there
        // is one.
        bindCallback?.onFail(exception)
    }
}

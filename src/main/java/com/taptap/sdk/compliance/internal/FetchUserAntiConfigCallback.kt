/*
 * Completes identity verification by applying the user's anti-addiction config. It fills in
 * ageLimit on the shared verify state, sets the heartbeat interval and a new play session id, and
 * then passes or fails the verification based on the server's age check.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.bean.UserAntiConfig
import com.taptap.sdk.compliance.extensions.getRandomString
import com.taptap.sdk.compliance.model.PlayLogModel
import com.taptap.sdk.compliance.model.TimingModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal class FetchUserAntiConfigCallback(
    private val verifyState: IdentityVerifyState,
    private val callback: TapTapCallback<IdentityVerifyState>,
) : TapTapCallback<UserAntiConfig> {

    override fun onSuccess(result: UserAntiConfig) {
        // A missing realNameState or ageLimit counts as -1, like an unknown age.
        (result.realNameState?.ageLimit ?: -1).let { ageLimit ->
            if (ageLimit > -1) {
                verifyState.ageLimit = ageLimit
            } else {
                // A negative or missing ageLimit falls back to 110 when isAdult is true, else 100.
                verifyState.ageLimit = if (result.realNameState?.isAdult == true) 110 else 100
            }
            // Uses 120 when the server sends no policy heartbeat interval.
            TimingModel.timingInterval = result.antiAddiction?.policyHeartbeatInterval ?: 120
            // Every successful fetch sets a new session id from getRandomString(32), even when the
            // age check then refuses.
            PlayLogModel.sessionId = getRandomString(32)
            // A missing ageCheckResult or a missing allow value counts as refused.
            if (result.ageCheckResult?.allow == true) {
                // 允许登录
                callback.onSuccess(verifyState)
            } else {
                TapComplianceInternal.notifyMessageInternal(1100)
                callback.onFail(TapTapException("age check result: not allow"))
            }
        }
    }

    override fun onFail(exception: TapTapException) {
        // A failed fetch leaves ageLimit, the timing interval and the session id unchanged.
        TapComplianceInternal.notifyMessageInternal(
            1200,
            mapOf("description" to TapComplianceInternal.NETWORK_ERROR),
        )
        callback.onFail(exception)
    }
}

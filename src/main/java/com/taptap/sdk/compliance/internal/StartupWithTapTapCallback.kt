/*
 * Handles the real-name config fetch at startup. Both outcomes first dismiss the loading UI.
 * Success moves on to checking the user's identity, and failure logs the error and dispatches code
 * 1200.
 */
package com.taptap.sdk.compliance.internal

import android.app.Activity
import com.taptap.sdk.compliance.bean.RealNameConfig
import com.taptap.sdk.compliance.widget.ComplianceUIHelper
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.logError
import com.taptap.sdk.kit.internal.logInfo

internal class StartupWithTapTapCallback(
    private val activity: Activity,
) : TapTapCallback<RealNameConfig> {

    /**
     * The config is only logged. The identity check runs after the loading UI closes.
     */
    override fun onSuccess(config: RealNameConfig?) {
        ComplianceUIHelper.dismissLoading()
        TapComplianceInternal.checkUserIdentification(activity)
        logInfo("fetchRealNameConfig success: result=$config")
    }

    override fun onFail(exception: TapTapException) {
        ComplianceUIHelper.dismissLoading()
        logError(
            msg = "fetchRealNameConfig fail: cause ${exception.message}",
            throwable = exception,
        )
        // Unlike the network failures in the other callbacks, the description here is a fixed
        // invalid-config message instead of NETWORK_ERROR.
        TapComplianceInternal.notifyMessageInternal(
            1200,
            mapOf("description" to "应用配置参数无效"),
        )
    }
}

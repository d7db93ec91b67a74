/*
 * Ends the bind flow by acting on the play check. The result.first flag chooses between restricted
 * handling and a plain notification, and the bind callback is then resolved.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.compliance.bean.CheckPlayResult
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal class CheckPlayableCallback(
    private val bindCallback: TapTapCallback<Any?>?,
) : TapTapCallback<Pair<Boolean, CheckPlayResult>> {

    override fun onSuccess(result: Pair<Boolean, CheckPlayResult>) {
        // A restricted user's play result goes to handleRestrictedPlay; otherwise code 500 is
        // dispatched. Either way the bind succeeds with null.
        if (result.first) {
            TapComplianceInternal.handleRestrictedPlay(result.second)
        } else {
            TapComplianceInternal.notifyMessageInternal(500)
        }
        bindCallback?.onSuccess(null)
    }

    override fun onFail(exception: TapTapException) {
        // On failure the caller is told first. Listeners then get code 1200 with NETWORK_ERROR as
        // the description, whatever the exception was.
        bindCallback?.onFail(exception)
        TapComplianceInternal.notifyMessageInternal(
            1200,
            mapOf("description" to TapComplianceInternal.NETWORK_ERROR),
        )
    }
}

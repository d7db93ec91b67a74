/*
 * Handles the server's answer on entering the game. A playable result sets canPlay and announces
 * it. A false result changes nothing. A failure clears canPlay and shows the error message as a
 * toast.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.showToast

internal class EnterGameCallback : TapTapCallback<Boolean> {

    override fun onSuccess(playable: Boolean) {
        if (playable) {
            // 可游玩
            TapComplianceInternal.canPlay = true
            TapComplianceInternal.noticeGamePlayable()
        }
    }

    override fun onFail(exception: TapTapException) {
        TapComplianceInternal.canPlay = false
        exception.message.showToast()
    }
}

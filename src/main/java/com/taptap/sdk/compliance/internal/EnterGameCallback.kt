package com.taptap.sdk.compliance.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.showToast

internal class EnterGameCallback : TapTapCallback<Boolean> {

    override fun onSuccess(playable: Boolean) {
        // A false result leaves canPlay unchanged and sends no notice.
        if (playable) {
            // 可游玩
            TapComplianceInternal.canPlay = true
            TapComplianceInternal.noticeGamePlayable()
        }
    }

    override fun onFail(exception: TapTapException) {
        // Only failure resets canPlay, then shows the error message as a toast.
        TapComplianceInternal.canPlay = false
        exception.message.showToast()
    }
}

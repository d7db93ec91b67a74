/*
 * Passes a payment check result to the caller. When the payment is refused, it also shows a
 * reminder dialog with code 1005, using the title and description from the result.
 */
package com.taptap.sdk.compliance.internal

import android.app.Activity
import com.taptap.sdk.compliance.R
import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal class CheckPaymentCallback(
    private val callback: TapTapCallback<CheckPaymentResult>?,
    private val activity: Activity,
) : TapTapCallback<CheckPaymentResult> {

    override fun onSuccess(result: CheckPaymentResult) {
        // The caller is notified before the dialog appears, so it receives refused results as
        // well. The activity is used only to read the button text string.
        callback?.onSuccess(result)
        if (!result.status) {
            TapComplianceInternal.showReminderDialog(
                code = 1005,
                title = result.title,
                description = result.description,
                btnText = activity.getString(R.string.compliance_return_game),
            )
        }
    }

    override fun onFail(exception: TapTapException) {
        callback?.onFail(exception)
    }
}

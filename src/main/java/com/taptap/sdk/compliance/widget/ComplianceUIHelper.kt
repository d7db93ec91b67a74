/*
 * Keeps at most one non-cancelable progress dialog. showLoading dismisses any earlier one before
 * showing a new one, and dismissLoading does nothing when none is shown.
 */
package com.taptap.sdk.compliance.widget

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar

/**
 * The loading indicator shown while startup fetches the real-name config.
 */
object ComplianceUIHelper {
    private var loading: Dialog? = null

    fun showLoading(activity: Activity) {
        dismissLoading()
        loading = Dialog(activity).apply {
            setContentView(ProgressBar(activity))
            setCancelable(false)
            show()
        }
    }

    fun dismissLoading() {
        loading?.dismiss()
        loading = null
    }
}

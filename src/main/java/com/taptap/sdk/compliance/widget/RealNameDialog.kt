/*
 * Because the dialog cannot be cancelled, only its three buttons close it. Server errors appear
 * inline and leave it open for another try. A result reaches the callback with whatever status the
 * server returned; the dialog does not check it.
 */
package com.taptap.sdk.compliance.widget

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.taptap.sdk.compliance.R
import com.taptap.sdk.compliance.RealNameVerifyCallback
import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

/**
 * Manual real-name entry: name and ID number go to the server; a verified result or a close goes to
 * [callback]; switching account dispatches code 1001.
 */
internal class RealNameDialog(
    activity: Activity,
    showSwitchAccount: Boolean,
    private val callback: RealNameVerifyCallback,
) : Dialog(activity) {

    init {
        setContentView(R.layout.compliance_dialog_realname)
        // Back presses and outside touches are ignored, so the dialog closes only through submit,
        // close or switch account.
        setCancelable(false)
        val error = findViewById<TextView>(R.id.compliance_realname_error)
        findViewById<View>(R.id.compliance_realname_submit).setOnClickListener {
            // Both fields are read when submit is clicked and sent as typed, even when empty.
            TapComplianceInternal.verifyManually(
                findViewById<EditText>(R.id.compliance_realname_name).text.toString(),
                findViewById<EditText>(R.id.compliance_realname_id_number).text.toString(),
                object : TapTapCallback<IdentityVerifyState> {
                    override fun onSuccess(result: IdentityVerifyState) {
                        // The state is passed on whatever its status, and the dialog closes before
                        // the callback runs.
                        dismiss()
                        callback.onRealNameResult(result)
                    }

                    override fun onFail(exception: TapTapException) {
                        // The message may be the NETWORK_ERROR fallback set by request.
                        error.text = exception.message
                    }
                },
            )
        }
        findViewById<View>(R.id.compliance_realname_close).setOnClickListener {
            dismiss()
            callback.onCloseRealName()
        }
        findViewById<View>(R.id.compliance_realname_switch).apply {
            // GONE also removes the button from the layout.
            visibility = if (showSwitchAccount) View.VISIBLE else View.GONE
            setOnClickListener {
                dismiss()
                // The callback is not told. Code 1001 ends the run and clears isRunning.
                TapComplianceInternal.notifyMessageInternal(1001)
            }
        }
    }
}

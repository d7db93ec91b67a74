package com.taptap.sdk.compliance.widget

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.taptap.sdk.compliance.R

/**
 * A notice with a title, a description and one button that closes it (payment refused, play refused,
 * identity under review).
 */
internal class ReminderDialog(
    activity: Activity,
    title: String?,
    description: String?,
    btnText: String,
    private val onClose: () -> Unit = {},
) : Dialog(activity) {

    init {
        setContentView(R.layout.compliance_dialog_reminder)
        setCancelable(false)
        findViewById<TextView>(R.id.compliance_reminder_title).text = title
        findViewById<TextView>(R.id.compliance_reminder_description).text = description
        findViewById<TextView>(R.id.compliance_reminder_button).apply {
            text = btnText
            setOnClickListener {
                dismiss()
                onClose()
            }
        }
    }
}

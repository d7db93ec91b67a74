/*
 * A non-cancelable confirmation dialog that inflates its own layout, fixes its width at 300 dp and
 * lets height follow content, and sends each button click to the caller's matching listener before
 * closing.
 */
package com.taptap.payment.checkout.page.pay.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.taptap.payment.checkout.R
import com.taptap.payment.checkout.utils.DensityUtils

class ConfirmPaymentDialog(private val context: Context, private val confirmClickListener: View.OnClickListener, private val cancelClickListener: View.OnClickListener) : Dialog(context) {

    init {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.tc_dialog_confirm_payment, null)
        setContentView(view)
        window?.apply {
            // The 300 dp width goes through DensityUtils.dpToPx because Window.setLayout takes
            // pixels.
            setLayout(DensityUtils.dpToPx(300), LinearLayout.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.tc_dialog_confirm_region_bg))
        }
        // Neither an outside touch nor the back key closes the dialog: only its two buttons answer.
        setCancelable(false)

        view.findViewById<TextView>(R.id.confirm).setOnClickListener {
            // The caller's listener runs first and dismiss() after, so the callback still runs
            // while the dialog is showing.
            confirmClickListener.onClick(it)
            dismiss()
        }

        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            cancelClickListener.onClick(it)
            dismiss()
        }
    }
}

/*
 * Shows a non-cancelable error dialog with retry and cancel buttons, and resizes its root
 * container on each start by the same orientation rules as the forced-update dialog. The first
 * init block configures the window, and the second inflates the layout and wires the buttons. The
 * lazy view fields resolve only after that inflation. Both buttons dismiss the dialog, and only
 * retry then calls onRetryClick.
 */
package com.taptap.sdk.update.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.update.R
import com.taptap.sdk.update.extension.toPx
import com.taptap.sdk.update.utils.getScreenHeight
import com.taptap.sdk.update.utils.getScreenWidth

class TapForceUpdateErrorDialog(
    private val context: Context,
    private val onRetryClick: () -> Unit
) : Dialog(
    context
) {
    /**
     * requestFeature must run before setContentView, which is why the window setup comes in the
     * earlier init block.
     */
    init {
        window?.apply {
            attributes = attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.CENTER
            }
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            requestFeature(Window.FEATURE_NO_TITLE)
        }
    }

    /**
     * These lookups run lazily from initView, after setContentView has inflated the layout that
     * holds these ids.
     */
    private val retryText by lazy {
        findViewById<TextView>(R.id.update_error_dialog_retry)
    }
    private val cancelText by lazy {
        findViewById<TextView>(R.id.update_error_dialog_cancel)
    }
    private val rootContainer: ViewGroup by lazy {
        findViewById(R.id.update_error_dialog_root_container)
    }

    init {
        setContentView(R.layout.tapupdate_dialog_error)
        // Back press and outside touch cannot close the dialog, so the user must pick one of the
        // two buttons.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initView()
    }

    private fun initView() {
        retryText.setDebounceClickListener {
            // dismiss is called before onRetryClick, so the retry callback runs after this dialog
            // has been asked to close.
            dismiss()
            onRetryClick()
        }
        cancelText.setDebounceClickListener {
            // Cancel only closes the dialog, and no callback exists for it, so the caller is not
            // told.
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Sizing is skipped when resources or configuration is null.
        context.resources?.configuration?.let {
            val horizontal = Configuration.ORIENTATION_LANDSCAPE == it.orientation
            setupWindowAttribute(context, horizontal)
        }
    }

    private fun setupWindowAttribute(context: Context, isLandscape: Boolean) {
        // Width is toPx(DEFAULT_WIDTH) capped by screen height minus margin in landscape, or by
        // screen width minus margin in portrait. For a 1080 px wide portrait screen with a 45 px
        // margin, the cap is 1035.
        rootContainer.layoutParams = (rootContainer.layoutParams ?: return).also { params ->
            val margin = toPx(15.0f)
            val maxWidthInPxModel = getScreenWidth(context) - margin
            val maxHeightInPxModel = getScreenHeight(context) - margin
            if (isLandscape) {
                val widthInPxModel = toPx(DEFAULT_WIDTH).coerceAtMost(maxHeightInPxModel)
                val heightInPxModel =
                    if (toPx(DEFAULT_HEIGHT) > maxHeightInPxModel) {
                        maxHeightInPxModel
                    } else {
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                params.apply {
                    width = widthInPxModel
                    height = heightInPxModel
                }
            } else {
                val widthInPxModel =
                    toPx(DEFAULT_WIDTH).coerceAtMost(maxWidthInPxModel)
                params.apply {
                    width = widthInPxModel
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
        }
    }

    companion object {
        /**
         * Both values go through toPx before use. DEFAULT_HEIGHT matters only in landscape.
         */
        private const val DEFAULT_WIDTH = 320.0f
        private const val DEFAULT_HEIGHT = 128.0f
    }
}

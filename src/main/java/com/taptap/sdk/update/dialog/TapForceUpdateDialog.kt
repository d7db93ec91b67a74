/*
 * Shows a full-screen, non-cancelable dialog for a forced update. It fills in the version name,
 * release time and a scrollable what's-new text from the ForceUpdateResult, and gives the user two
 * exits: quit the process or run the onUpdateConfirm callback. The first init block sets up the
 * window, and the second inflates the layout, wires the buttons and reports a view event on every
 * show. The lazy view fields resolve only after that inflation. onStart resizes the root container
 * for the current orientation each time the dialog starts.
 */
package com.taptap.sdk.update.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.isTapInstalled
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.toDateString
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.update.R
import com.taptap.sdk.update.bean.ForceUpdateResult
import com.taptap.sdk.update.extension.runOnMainWithDelay
import com.taptap.sdk.update.extension.toPx
import com.taptap.sdk.update.internal.UpdateTracker
import com.taptap.sdk.update.utils.getScreenHeight
import com.taptap.sdk.update.utils.getScreenWidth
import kotlin.system.exitProcess

/**
 * 版本强制更新时，展示版本更新内容的弹框
 */
class TapForceUpdateDialog(
    private val context: Context,
    private val updateInfo: ForceUpdateResult,
    private val onUpdateConfirm: () -> Unit
) : Dialog(
    context
) {
    /**
     * Window setup sits in the earlier init block because requestFeature must be called before
     * setContentView. The window fills the screen with a transparent background, so the root
     * container from the layout forms the visible card.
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
     * Each lookup is lazy, so it first runs inside initView, after setContentView. A lookup before
     * inflation would find no view and fail on first use.
     */
    private val rootContainer by lazy {
        findViewById<LinearLayout>(R.id.force_update_root)
    }
    private val exitGame by lazy {
        findViewById<TextView>(R.id.force_update_exit)
    }
    private val updateConfirm by lazy {
        findViewById<TextView>(R.id.force_update_confirm)
    }
    private val gameVersion by lazy {
        findViewById<TextView>(R.id.force_update_game_version)
    }
    private val updateDate by lazy {
        findViewById<TextView>(R.id.force_update_date)
    }
    private val updateContent by lazy {
        findViewById<TextView>(R.id.force_update_content)
    }

    private val tipsContainer by lazy {
        findViewById<ViewGroup>(R.id.tips_container)
    }

    init {
        setContentView(R.layout.tapupdate_dialog_force_update)
        // Back presses and outside touches do not close the dialog, so the two buttons below are
        // the exits offered to the user.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initView()

        // The view event is reported each time the dialog is shown, not once per instance.
        setOnShowListener {
            UpdateTracker.trackView("tap_force_update_confirm_dialog")
        }
    }

    private fun initView() {
        exitGame.setDebounceClickListener {
            UpdateTracker.trackClick("tap_force_update_confirm_dialog", "tap_update_quit_but")
            // The process exits 300 ms after the click.
            runOnMainWithDelay(300) {
                // exitProcess ends the whole app process with status 0, not just this dialog or
                // its activity.
                exitProcess(0)
            }
        }
        updateConfirm.setDebounceClickListener {
            UpdateTracker.trackClick("tap_force_update_confirm_dialog", "tap_update_confirm_but")
            // The dialog is not dismissed here; it stays on screen while onUpdateConfirm runs, and
            // closing it is left to the caller.
            onUpdateConfirm()
        }
        gameVersion.text = updateInfo.forceUpdateInfo.versionName
        updateDate.text = updateInfo.forceUpdateInfo.releaseTime.toDateString()
        // ScrollingMovementMethod lets a long whatsNew text scroll inside its TextView instead of
        // growing the dialog.
        updateContent.movementMethod = ScrollingMovementMethod()
        updateContent.text = updateInfo.forceUpdateInfo.whatsNew

        // The tips section is shown only when isTapInstalled() returns false.
        if (isTapInstalled()) {
            tipsContainer.gone()
        } else {
            tipsContainer.visible()
        }
    }

    override fun onStart() {
        super.onStart()
        // Orientation is read from the current configuration at each start, so the size follows a
        // rotation made before the dialog starts again. If resources or configuration is null,
        // sizing is skipped.
        context.resources?.configuration?.let {
            val horizontal = Configuration.ORIENTATION_LANDSCAPE == it.orientation
            setupWindowAttribute(context, horizontal)
        }
    }

    private fun setupWindowAttribute(context: Context, isLandscape: Boolean) {
        // With no layout params the function returns and the root keeps its inflated size.
        // Otherwise the same params object is edited and assigned back, which makes the view
        // request a new layout.
        rootContainer.layoutParams = (rootContainer.layoutParams ?: return).also { params ->
            val margin = toPx(15.0f)
            val maxWidthInPxModel = getScreenWidth(context) - margin
            val maxHeightInPxModel = getScreenHeight(context) - margin
            if (isLandscape) {
                // In landscape the width is capped by the screen height minus margin.
                val widthInPxModel = toPx(DEFAULT_WIDTH).coerceAtMost(maxHeightInPxModel)
                // Height is fixed only when the default would not fit. With a 720 px tall screen
                // and a 45 px margin the cap is 675, so a converted default of 384 stays
                // WRAP_CONTENT, while one of 700 becomes 675.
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
                // In portrait the width is capped by screen width minus margin, and the height
                // always wraps content.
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
         * Both sizes are converted with toPx at use. DEFAULT_HEIGHT is only compared in landscape.
         */
        private const val DEFAULT_WIDTH = 320.0f
        private const val DEFAULT_HEIGHT = 128.0f
    }
}

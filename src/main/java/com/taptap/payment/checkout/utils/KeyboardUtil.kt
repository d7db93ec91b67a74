/*
 * Checks and hides the soft keyboard. isSoftShowing reads IME visibility from the decor view's
 * root insets and returns false when no insets are available yet. hideSoftInput asks
 * InputMethodManager to hide input for the view's window.
 */
package com.taptap.payment.checkout.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object KeyboardUtil {
    fun isSoftShowing(activity: Activity): Boolean {
        val insets = ViewCompat.getRootWindowInsets(activity.window.decorView) ?: return false
        return insets.isVisible(WindowInsetsCompat.Type.ime())
    }

    fun hideSoftInput(view: View) {
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

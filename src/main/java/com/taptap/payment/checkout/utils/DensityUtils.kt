/*
 * Converts dp to rounded pixels using the system density: 10dp at density 2.75 gives 28.
 */
package com.taptap.payment.checkout.utils

import android.content.res.Resources

object DensityUtils {
    fun dpToPx(dp: Number): Int =
        (dp.toFloat() * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}

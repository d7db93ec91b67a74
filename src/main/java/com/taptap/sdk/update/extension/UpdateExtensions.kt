package com.taptap.sdk.update.extension

import android.content.res.Resources
import android.os.Handler
import android.os.Looper

/** Appends `key={SID}` as a query parameter; a blank link stays as it is. */
fun String.appendSessionPlaceholder(key: String): String {
    if (isBlank()) return this
    val separator = if (contains('?')) "&" else "?"
    return "$this$separator$key={SID}"
}

fun runOnMainWithDelay(delayMillis: Long, block: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(block, delayMillis)
}

/** dp to pixels at the screen's density. */
fun toPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

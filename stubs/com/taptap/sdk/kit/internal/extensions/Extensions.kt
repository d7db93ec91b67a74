// Stand-in for the SDK kit's extension functions (session ids, toasts, dp, views, dates, store client check).
package com.taptap.sdk.kit.internal.extensions

import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Toast
import com.taptap.sdk.kit.internal.TapTapKit
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

private val STORE_CLIENT_PACKAGES = listOf("com.taptap", "com.taptap.global")

fun generateSessionId(): String = UUID.randomUUID().toString()

fun String?.showToast() {
    if (isNullOrEmpty()) return
    val text = this
    Handler(Looper.getMainLooper()).post {
        Toast.makeText(TapTapKit.context, text, Toast.LENGTH_SHORT).show()
    }
}

/** Density-independent pixels to pixels. */
fun Float.toPx(): Int = (this * TapTapKit.context.resources.displayMetrics.density + 0.5f).toInt()

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/** Whether the store's client app is installed. */
fun isTapInstalled(): Boolean = STORE_CLIENT_PACKAGES.any {
    try {
        TapTapKit.context.packageManager.getPackageInfo(it, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/** Ignores clicks that follow the last handled one within [intervalMillis]. */
fun View.setDebounceClickListener(intervalMillis: Long = 500, action: (View) -> Unit) {
    var lastClick = -intervalMillis
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= intervalMillis) {
            lastClick = now
            action(it)
        }
    }
}

/** Seconds since the epoch as a local date, yyyy-MM-dd. */
fun Long.toDateString(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(this * 1000))

/*
 * Process-wide logger object holding US-locale date and time formatters and a writer slot;
 * writeLog is synchronized, so calls run one at a time.
 */
package com.taptap.sdk.kit.internal

import java.io.BufferedWriter
import java.text.SimpleDateFormat
import java.util.Locale

object TapSdkFileLogger {

    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)

    private var currentDate: String? = null
    private var writer: BufferedWriter? = null

    @Synchronized
    fun writeLog(level: Int, codeLocation: String, tag: String, message: String) {
    }
}

/*
 * Catches and reports failures from code blocks. safeRun and safeReturn run a block inside
 * runCatching, and reportOnFailure hands any failure to report. report logs the throwable and
 * sends a tracking event with the thread, the message, the code and two stack strings of up to 10
 * frames each.
 */
package com.taptap.payment.protocol.utils

import com.taptap.payment.protocol.track.PaymentTrackManager
import com.taptap.sdk.kit.internal.TapLogger

/**
 * 用于报告错误的方法.
 */
internal fun Throwable.report(code: Int = 0) {
    /**
     * 取前 10 条堆栈, 并在首位加上异常信息, 返回序列化后的string.
     */
    fun getStackString(elements: Array<StackTraceElement>): String {
        val stackString = arrayListOf<String>()
        elements.take(10).forEach { trace ->
            stackString.add(trace.toString())
        }
        // The message is inserted at index 0 after the frames are added, so the result reads like
        // "boom,frame1,...,frame10".
        stackString.add(0, this.message ?: "unknown error")
        return stackString.joinToString(separator = ",")
    }

    TapLogger.loge("TapPaymentError", this.toString())
    // caller uses the current thread's stack rather than the throwable's stack, so it shows where
    // report was called from.
    PaymentTrackManager.traceTechnology(
        mapOf(
            "action" to "trackThrowable",
            "thread" to Thread.currentThread().name,
            "message" to (this.message ?: "unknown error"),
            "stacktrace" to getStackString(this.stackTrace),
            "code" to code.toString(),
            "caller" to getStackString(Thread.currentThread().stackTrace)
        )
    )
}

/**
 * 如果执行失败，上报埋点.
 */
internal fun <T> Result<T>.reportOnFailure(): Result<T> {
    return onFailure {
        it.report()
    }
}

/**
 * 安全的运行一段逻辑，如果有异常则进行捕获上报.
 */
internal inline fun <T> safeRun(block: () -> T) {
    runCatching(block).reportOnFailure()
}

/**
 * 安全的有返回值的运行逻辑.
 */
internal inline fun <T> safeReturn(block: () -> T): T? {
    // A failed block gives null, so a null result can also mean the block itself returned null.
    return runCatching(block).reportOnFailure().getOrNull()
}

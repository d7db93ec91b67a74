package com.taptap.payment.core.payments

/**
 * Reports the outcome of a generic payment. Null means success and a non-null throwable is the
 * failure.
 */
public interface GenericResultInternalCallback {
    public fun onResult(e: Throwable?)
}

/**
 * The slot GenericActivity reports through; GenericPayment fills it when built.
 */
internal var genericResultCallback: GenericResultInternalCallback? = null
    private set

@JvmName("putGenericResultCallback")
internal fun setGenericResultCallback(callback: GenericResultInternalCallback) {
    genericResultCallback = callback
}

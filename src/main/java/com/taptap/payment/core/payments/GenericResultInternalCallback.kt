package com.taptap.payment.core.payments

/**
 * Reports the outcome of a generic payment. Null means success and a non-null throwable is the
 * failure.
 */
public interface GenericResultInternalCallback {
    public fun onResult(e: Throwable?)
}

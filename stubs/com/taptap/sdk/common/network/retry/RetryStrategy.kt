// Stand-in for the SDK common module's retry strategies.
package com.taptap.sdk.common.network.retry

sealed class RetryStrategy(val attempts: Int, val delayMillis: Long) {
    /** [attempts] tries in all, [delayMillis] apart. */
    class Fixed(attempts: Int = 3, delayMillis: Long = 1_000) : RetryStrategy(attempts, delayMillis)
}

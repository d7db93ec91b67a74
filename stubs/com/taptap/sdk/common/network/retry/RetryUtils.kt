// Stand-in for the SDK common module's retry helper.
package com.taptap.sdk.common.network.retry

import kotlinx.coroutines.delay

object RetryUtils {
    /** Runs [block] until it returns; after the strategy's last attempt its error is thrown. */
    suspend fun <T> retry(strategy: RetryStrategy, block: suspend () -> T): T {
        repeat(strategy.attempts - 1) {
            try {
                return block()
            } catch (e: Exception) {
                delay(strategy.delayMillis)
            }
        }
        return block()
    }
}

package io.tormera.sdk

import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.delay

/**
 * Repeats a billing call while its result is retryable or the call throws, doubling the delay
 * up to maxDelayMillis. Returns the last result, or null when no attempt produced one.
 */
internal object RetryExecutor {
    suspend fun retry(
        logger: Logger,
        maxAttempts: Int,
        initialDelayMillis: Long,
        maxDelayMillis: Long,
        block: suspend () -> BillingResult,
    ): BillingResult? {
        var result: BillingResult? = null
        var delayMillis = initialDelayMillis
        for (attempt in 1..maxAttempts) {
            try {
                val current = block()
                result = current
                if (!current.isRetryable()) return current
            } catch (e: Exception) {
                logger.d("retry - attempt = $attempt, exception = $e")
            }
            if (attempt < maxAttempts) {
                delay(delayMillis)
                delayMillis = minOf(delayMillis * 2, maxDelayMillis)
            }
        }
        return result
    }
}

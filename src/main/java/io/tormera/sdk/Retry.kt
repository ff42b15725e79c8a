package io.tormera.sdk

import kotlinx.coroutines.delay

/**
 * Runs [block] up to [retries] times with exponential backoff, doubling the delay up to
 * [maxDelayMs]. Retries only on [SdkException]; other exceptions propagate immediately.
 */
internal suspend fun <T> RequestExecutor.retryWithBackoff(
    logger: Logger,
    retries: Int,
    initialDelayMs: Long,
    maxDelayMs: Long,
    block: suspend (RequestExecutor) -> T,
): T {
    var delayMs = initialDelayMs
    repeat(retries) { attempt ->
        try {
            return block(this)
        } catch (e: SdkException) {
            // The last attempt rethrows instead of waiting again.
            if (attempt == retries - 1) throw e
            delay(delayMs)
            // Example: initial 100 and max 1000 give waits of 100, 200, 400, 800, then 1000.
            delayMs = (delayMs * 2).coerceAtMost(maxDelayMs)
        }
    }
    // Reached only when retries is not positive
    error("Unreachable code: retries exhausted without success.")
}

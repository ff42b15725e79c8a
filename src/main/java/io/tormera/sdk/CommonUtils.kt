package io.tormera.sdk

import kotlinx.coroutines.delay

internal object CommonUtils {
    /**
     * Decodes one of the code's Base64-hidden names. This build has no decoder for them, so the
     * answer is always null and the features behind them count as unavailable.
     */
    @Suppress("UNUSED_PARAMETER")
    fun decodeBase64(encoded: String): String? = null

    /**
     * Runs [block] up to [times] times until it yields non-null, waiting [initialDelayMs] after
     * the first try and doubling the wait up to [maxDelayMs]; null when every try yielded null.
     */
    suspend fun <T> retry(logger: Logger, times: Int, initialDelayMs: Long, maxDelayMs: Long, block: suspend () -> T?): T? {
        var delayMs = initialDelayMs
        repeat(times) { attempt ->
            block()?.let { return it }
            logger.v("retry - attempt ${attempt + 1} of $times gave nothing")
            delay(delayMs)
            delayMs = (delayMs * 2).coerceAtMost(maxDelayMs)
        }
        return null
    }
}

/*
 * Waits a backoff delay, for example 8 seconds at retryCount 3 and 64 seconds from retryCount 6
 * on, then calls reconnect with action.
 */
package io.tormera.sdk

import kotlinx.coroutines.delay
import kotlin.math.pow

internal suspend fun BillingManager.retryWithBackoff(
    action: suspend (ReconnectionResult) -> Unit
) {
    // Exponential backoff in seconds, capped at 64
    val delayTime = minOf(
        2.0.pow(retryCount.toDouble()).toFloat(),
        64.0f
    )
    delay(delayTime.toLong() * 1000L)
    reconnect(action)
}

package io.tormera.sdk

import android.os.SystemClock

/**
 * Server time for the SDK: [currentTimeMillis] is null until [syncWithServer] has succeeded once.
 */
internal interface TimeSyncSource {
    suspend fun currentTimeMillis(): Long?

    suspend fun syncWithServer()
}

/**
 * The monotonic clock ServerTimeSync counts with: milliseconds since boot, deep sleep included.
 */
internal object TimeProvider : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}

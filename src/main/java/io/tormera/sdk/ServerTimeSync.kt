/*
 * Estimates server time offline by pairing one fetched server timestamp with the device's
 * since-boot clock, and persists that pairing in local storage. syncWithServer fetches and stores
 * a new pairing, and currentTimeMillis adds the elapsed since-boot time to it; a shared mutex
 * keeps the two from interleaving. At construction, a stored pairing whose last-event reading lies
 * ahead of the current since-boot clock is taken as a reboot and rebased before use. Until a sync
 * succeeds or a pairing is stored, time reads return null.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class ServerTimeSync(
    private val storage: LocalStorage,
    private val httpClient: RequestExecutor,
    private val ioDispatcher: CoroutineDispatcher,
    private val logger: Logger,
    private val millisSinceBoot: () -> Long,
) : TimeSyncSource {

    private val syncMutex = Mutex()
    private var timeSync: TimeSync? = null

    init {
        val storageData = storage.generalStorage
        var timeSync = storageData.serverTimeSync
        if (timeSync != null) {
            if (isMonotonicClockReset(timeSync)) {
                logger.d(TAG) { "init - timeSync expired" }
                timeSync = rebaseTimeSync(timeSync)
                storage.setGeneralStorage(storageData.copy(serverTimeSync = timeSync))
            }
            this.timeSync = timeSync
        }
        logger.d(TAG) { "init - timeSync = ${this.timeSync}" }
    }

    override suspend fun currentTimeMillis(): Long? {
        syncMutex.withLock {
            val timeSync = timeSync
            var timestampMillis: Long? = null
            if (timeSync != null) {
                val currentMonotonicTimestamp = millisSinceBoot()
                val deltaMonotonic = currentMonotonicTimestamp - timeSync.monotonicTimestampAtReset
                // Example: serverTimestamp 1,000,000, addition 2,000, reset at 100 and now 400
                // give 1,002,300.
                timestampMillis = timeSync.serverTimestamp + timeSync.monotonicAddition + deltaMonotonic

                logger.d(TAG) { "timestampMillis = $timestampMillis" }

                // The updated copy carrying this since-boot reading is stored and persisted, so a
                // later reboot can be detected against it.
                this.timeSync = TimeSync.copy(timeSync, 0L, 0L, currentMonotonicTimestamp, 0L, 11)
                storage.setGeneralStorage(storage.generalStorage.copy(serverTimeSync = this.timeSync))
            }
            if (timestampMillis == null) {
                logger.d(TAG) { "ServerTime unavailable (not synined), time adjusting..." }
            }
            return timestampMillis
        }
    }

    override suspend fun syncWithServer() = withContext(ioDispatcher) {
        try {
            val response = httpClient.execute(
                HttpRequest.Builder(
                    url = "https://api.prod.adnetwork.example/api/v1/server-timestamp/"
                ).build()
            )
            // The request and body read happen outside the mutex; only parsing and storing are
            // locked.
            val jsonResponse = response.body.string()
            syncMutex.withLock {
                val serverTime = ServiceContainer.gson.fromJson(jsonResponse, ServerTime::class.java)

                // A fresh sync drops the accumulated addition. Last event starts at the reset, so a
                // reboot before the first read is still seen.
                val monotonicNow = millisSinceBoot()
                timeSync = TimeSync(
                    serverTime.timestamp,
                    monotonicNow,
                    monotonicNow,
                    0L
                )
                storage.setGeneralStorage(storage.generalStorage.copy(serverTimeSync = timeSync))

                logger.d(TAG) { "sync - server timestamp = ${serverTime.timestamp}" }
            }
        } catch (ex: Exception) {
            // Network or parse failures are only logged, and the previous pairing stays in use.
            logger.d(TAG) { "sync - exception message = ${ex.message}" }
        }
    }

    private fun rebaseTimeSync(current: TimeSync): TimeSync {
        val serverTimestamp = current.serverTimestamp
        val currentMonotonicTimestamp = millisSinceBoot()
        // Only time seen up to the last event is carried over: reset 500, last event 2,500 and
        // addition 0 become addition 2,000, and time after that event is not counted.
        val monotonicAddition = current.monotonicAddition + (current.monotonicTimestampAtLastEvent - current.monotonicTimestampAtReset)

        return TimeSync(
            serverTimestamp,
            currentMonotonicTimestamp,
            currentMonotonicTimestamp,
            monotonicAddition
        )
    }

    private fun isMonotonicClockReset(timeSync: TimeSync): Boolean {
        val lastEventTimestamp = timeSync.monotonicTimestampAtLastEvent
        val monotonicNow = millisSinceBoot()

        // Since-boot time restarts near zero on reboot, so a stored reading ahead of now signals a
        // restart.
        return lastEventTimestamp > monotonicNow
    }

    companion object {
        private const val TAG = "ServerTimeSync"
    }
}

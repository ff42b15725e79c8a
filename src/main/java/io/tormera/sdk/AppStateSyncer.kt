/*
 * Registers with a breath monitor when constructed and reacts only to foreground breaths. Each one
 * launches a coroutine on the given dispatcher that loads active segments, sorts them by
 * timestamp, filters them and stores the result. An atomic flag keeps flushes from overlapping.
 * pause blocks the subscription, resume re-registers it only after a pause and then starts the
 * monitor, and destroy stops the monitor.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AppStateSyncer(
    private val monitor: BreathMonitor,
    private val repository: SegmentStore,
    private val dataLoader: SegmentFilter,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher,
) : LifecycleCallbacks {

    private val syncing = AtomicBoolean(false)
    private val paused = AtomicBoolean(false)
    private val onBreath: (BreathState) -> Unit = { state ->
        logger.d("breath - $state")
        when (state.app.foregroundState) {
            AppStateMonitor.AppStateSnapshot.ForegroundState.FOREGROUND -> {
                // The scope is created fresh for each breath and is not stored, so nothing in this
                // class cancels the launched job.
                CoroutineScope(dispatcher).launch {
                    flushPendingEvents()
                }
            }

            else -> Unit
        }
    }
    private var subscription = monitor.register(onBreath)

    private suspend fun flushPendingEvents() {
        // getAndSet returns the previous value, so true means another flush holds the flag and
        // this call returns without work.
        if (syncing.getAndSet(true)) {
            logger.w("sync analytics is already running")
            return
        }

        repository.getActiveSegments()
            .sortedWith(TimestampComparator())
            .let { dataLoader.filterSegments(it) }
            .let {
                repository.insertSegments(it)
                // The flag is cleared only after the insert returns, which keeps a second flush
                // out until the write completes.
                syncing.set(false)
            }
    }

    override fun pause() {
        paused.set(true)
        subscription.block()
    }

    override fun resume() {
        // A resume after pause registers again what pause removed.
        if (paused.getAndSet(false)) subscription = monitor.register(onBreath)
        monitor.start()
    }

    override fun destroy() {
        monitor.stop()
    }
}

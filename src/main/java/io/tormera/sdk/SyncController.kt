/*
 * Syncs stored events with the tracker while the app is resumed, triggered both by foreground,
 * connected breath states and by a job that resume schedules. Atomic flags record whether it has
 * started, is paused, or is mid-sync. Pause blocks the breath registration and the job; destroy
 * stops the monitor and blocks the job.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SyncController(
    private val monitor: BreathMonitor,
    private val repository: EventService,
    private val tracker: AdTracker,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher,
) : LifecycleCallbacks {

    private var syncJob: BlockHolder? = null

    private val started = AtomicBoolean(false)
    private val syncing = AtomicBoolean(false)
    private val paused = AtomicBoolean(false)

    /**
     * Any other state, such as background or no connection, is only logged.
     */
    private val onBreath: (BreathState) -> Unit = { state ->
        logger.d("breath - $state")
        if (state.app.foregroundState == AppStateMonitor.AppStateSnapshot.ForegroundState.FOREGROUND && state.network.connected) {
            launchSync(state.network.connectionType)
        }
    }
    /**
     * Registered at construction, so the first resume skips registering; after pause blocks this
     * handle, the next resume replaces it.
     */
    private var monitorHandle = monitor.register(onBreath)

    override fun resume() {
        logger.log()
        // Calls after the first are ignored until pause or destroy. A resume after pause
        // registers again what pause removed.
        val wasPaused = paused.getAndSet(false)
        if (started.getAndSet(true) && !wasPaused) {
            return
        }
        if (wasPaused) monitorHandle = monitor.register(onBreath)
        monitor.start()
        // Each resume that passes the guard schedules a new job, which reads the monitor's current
        // network type when it runs.
        syncJob = repository.schedule { launchSync(monitor.state.network.connectionType) }
    }

    override fun pause() {
        logger.log()
        paused.set(true)
        monitorHandle.block()
        syncJob?.block?.invoke()
    }

    override fun destroy() {
        logger.log()
        // Returns unless a resume came first; clearing started lets a later resume run again.
        if (!started.getAndSet(false)) {
            return
        }
        monitor.stop()
        syncJob?.block?.invoke()
    }

    private fun launchSync(networkType: NetworkType?) {
        logger.log()
        CoroutineScope(dispatcher)
            .launch { runSync(networkType) }
    }

    private suspend fun runSync(networkType: NetworkType?) {
        logger.log()
        // A null network type returns before the flag is touched; otherwise getAndSet lets one
        // sync run while overlapping launches return.
        if (networkType == null || syncing.getAndSet(true)) {
            logger.d("asyncSynchronize - busy or networkType = $networkType")
            return
        }
        // Joining the returned job, when there is one, keeps the flag set until tracking of the
        // loaded events finishes.
        tracker.trackAppsFlyerEvents(repository.loadEvents())?.join()
        logger.log()
        syncing.set(false)
    }
}

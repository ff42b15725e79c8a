/*
 * Refreshes stored ads whenever the lifecycle monitor reports that the app has come to the
 * foreground. The listener is registered at construction and launches a coroutine on the given
 * dispatcher, which reads ads from the repository, passes them through the data loader and saves
 * the result. An atomic flag drops overlapping refreshes. pause and resume stop and start monitor
 * observation, and stop cancels the listener.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ForegroundAdRefresher(
    private val monitor: LifecycleMonitor,
    private val repository: AdRepository,
    private val dataLoader: DataLoader,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher
) : LifecycleObserver {

    private val isRefreshing = AtomicBoolean(false)

    private val stateSubscription = monitor.addListener { state ->
        logger.d("breath - $state")
        if (state.appState.visibility == AppStateMonitor.State.Visibility.FOREGROUND) {
            logger.i("Foreground event: refreshing ads")
            CoroutineScope(dispatcher).launch { refreshAds() }
        }
    }

    private suspend fun refreshAds() {
        logger.i("ROLL")
        // getAndSet checks and claims the flag in one atomic step, so a second foreground event
        // during a refresh returns at once instead of starting a parallel load.
        if (isRefreshing.getAndSet(true)) {
            logger.i("Already refreshing, skipped")
            return
        }
        try {
            val dataAds = repository.getAds()
            val updatedAds = dataLoader.load(dataAds)
            repository.saveAds(updatedAds)
        } finally {
            logger.i("ROLL - finished")
            isRefreshing.set(false)
        }
    }

    override fun pause() {
        logger.i("Paused")
        monitor.stopObserving()
    }

    override fun resume() {
        logger.i("Resumed")
        monitor.startObserving()
    }

    override fun stop() {
        logger.i("Stopped")
        stateSubscription.cancel()
    }
}

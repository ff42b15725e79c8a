package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs every tracker's flush on start and after each change to the stored analytics events, until
 * stopped.
 */
internal class AnalyticsSynchronizer(
    private val dataSource: AdFlowStorage,
    private val trackers: List<BaseTracker>,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher,
) {
    private var handle: BlockHolder? = null

    fun start() {
        if (handle != null) return
        logger.d("start")
        handle = dataSource.schedule { flushAll() }
        flushAll()
    }

    fun stop() {
        logger.d("stop")
        handle?.let { it.block() }
        handle = null
    }

    private fun flushAll() {
        trackers.forEach { tracker ->
            CoroutineScope(dispatcher).launch { tracker.flush() }
        }
    }
}

/*
 * Combines network and app state into one BreathState, recomputing and dispatching it to observers
 * whenever either monitor reports a change; start and stop subscribe and unsubscribe under a lock.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor

internal class BreathMonitor(
    val connectivity: NetworkMonitor,
    private val appStateMonitor: AppStateMonitor,
    logger: Logger,
) : ObserverRegistry<BreathState>(logger) {
    @Volatile
    var state = BreathState(BreathTrigger.APP, connectivity.state, appStateMonitor.state)
        private set

    private var subscriptions: List<ObserverRegistry.Subscription> = emptyList()

    @Synchronized
    fun start() {
        // Non-empty subscriptions mean the monitor has already started, so a repeated start
        // registers nothing twice.
        if (subscriptions.isNotEmpty()) return
        subscriptions = listOf(
            connectivity.register { update(BreathTrigger.NETWORK) },
            appStateMonitor.register { update(BreathTrigger.APP) },
        )
    }

    @Synchronized
    fun stop() {
        subscriptions.forEach { it.block() }
        subscriptions = emptyList()
    }

    private fun update(trigger: BreathTrigger) {
        state = BreathState(trigger, connectivity.state, appStateMonitor.state)
        dispatch(state)
    }
}

/*
 * Adds the monitor as an observer of its lifecycle owner; later calls return while its registered
 * flag is set.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor

class StartMonitoringAction(
    private val monitor: AppStateMonitor,
) {
    fun run() {
        if (monitor.registered.getAndSet(true)) {
            return
        }
        monitor.logger.log()
        monitor.lifecycleOwner.lifecycle.addObserver(monitor)
    }
}

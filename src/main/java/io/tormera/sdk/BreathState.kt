package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor

/**
 * Groups what triggered the update (app state or network) with network and app state snapshots.
 */
internal data class BreathState(
    val trigger: BreathTrigger,
    val network: NetworkMonitor.State,
    val app: AppStateMonitor.AppStateSnapshot,
) {
    /**
     * Shows and store actions go ahead only while the network is connected.
     */
    val isActive: Boolean
        get() = network.connected
}

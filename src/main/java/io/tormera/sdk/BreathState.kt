package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor

/**
 * Groups the triggering ad type with network and app state snapshots.
 */
data class BreathState(
    val trigger: AdType2,
    val network: NetworkMonitor.NetworkState,
    val app: AppStateMonitor.AppStateSnapshot,
)

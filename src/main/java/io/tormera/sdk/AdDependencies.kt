/*
 * Bundles the breath monitor, rewards manager, ad, config reader and the IO and main dispatchers
 * into one open holder that exposes each constructor argument unchanged.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher

internal open class AdDependencies(
    monitor: BreathMonitor,
    rewardsManager: RewardsManager,
    configProvider: ConfigReader,
    ad: Ad,
    ioDispatcher: CoroutineDispatcher,
    mainDispatcher: CoroutineDispatcher
) {
    val monitor: BreathMonitor = monitor
    val rewardsManager: RewardsManager = rewardsManager
    val ad: Ad = ad
    val configProvider: ConfigReader = configProvider
    val ioDispatcher: CoroutineDispatcher = ioDispatcher
    val mainDispatcher: CoroutineDispatcher = mainDispatcher
}

package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Banner ad controller.
 */
internal class BannerAd(
    val bannerStorage: LocalStorage,
    val listener: AdViewListener,
    monitor: BreathMonitor,
    rewardsManager: RewardsManager,
    configProvider: ConfigReader,
    ad: Ad,
    ioDispatcher: CoroutineDispatcher,
    mainDispatcher: CoroutineDispatcher,
) : AdDependencies(monitor, rewardsManager, configProvider, ad, ioDispatcher, mainDispatcher)

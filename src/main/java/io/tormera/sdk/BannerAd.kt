package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Banner ad controller.
 */
internal class BannerAd(
    val bannerStorage: BannerStorage,
    val listener: AdViewListener,
    monitor: BreathMonitor,
    rewardsManager: RewardsManager,
    configProvider: ConfigProvider,
    ad: Ad,
    ioDispatcher: CoroutineDispatcher,
    mainDispatcher: CoroutineDispatcher,
) : AdDependencies(monitor, rewardsManager, configProvider, ad, ioDispatcher, mainDispatcher)

package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher

internal typealias BannerStorage = LocalStorage

/**
 * Banner ad controller.
 */
internal class BannerAd(
    val bannerStorage: BannerStorage,
    val listener: AdViewListener,
    monitor: BreathMonitor,
    rewardsManager: RewardsManager,
    configProvider: ConfigReader,
    ad: Ad,
    ioDispatcher: CoroutineDispatcher,
    mainDispatcher: CoroutineDispatcher,
) : AdDependencies(monitor, rewardsManager, configProvider, ad, ioDispatcher, mainDispatcher)

package io.tormera.sdk

/**
 * Represents the communication channel and various components for ad-related activities.
 *
 * This data class aggregates multiple components necessary for handling different aspects of
 * ad interaction, including ad details, listener for ad events, repository for ad data,
 * local storage, asset management, app sheet display, monetization management, and more.
 */
internal data class AdActivityCommunication(
    val ad: AdSession,
    val listener: ShowListener,
    val repository: AdRepository2,
    val storage: LocalStorage,
    val cacheCleaner: AssetCacheCleaner,
    val appSheetDisplayController: AppSheetCache,
    val onlineMonetizationManager: Marker,
    val monitor: BreathMonitor,
    val configProvider: ConfigProvider,
    val rewardsManager: RewardsManager,
    val imageLoader: ImageLoader2,
    val id: String
)

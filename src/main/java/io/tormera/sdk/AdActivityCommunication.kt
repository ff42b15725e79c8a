package io.tormera.sdk

/**
 * Represents the communication channel and various components for ad-related activities.
 *
 * This data class aggregates multiple components necessary for handling different aspects of
 * ad interaction, including ad details, listener for ad events, repository for ad data,
 * local storage, asset management, app sheet display, monetization management, and more.
 */
internal data class AdActivityCommunication(
    val ad: PlayerAdSegment,
    val listener: ShowListener,
    val repository: AdRepository,
    val storage: LocalStorage,
    val cacheCleaner: ItemDao,
    val appSheetDisplayController: AdScreenRenderer,
    val onlineMonetizationManager: MonetizationAction,
    val monitor: BreathMonitor,
    val configProvider: ConfigReader,
    val rewardsManager: RewardsManager,
    val imageLoader: ImageRepository,
    val id: String
)

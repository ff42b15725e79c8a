/*
 * Builds one AdShowManager from the given collaborators when the holder is constructed and exposes
 * it as manager.
 */
package io.tormera.sdk

internal class ManagerHolder(
    monitor: BreathMonitor,
    repository: AdRepository,
    storage: LocalStorage,
    configProvider: ConfigReader,
    mediationOverrideUpdater: SessionStorage,
    appStore: AdShowLauncher,
    inAppPurchaseManager: InAppPurchaseManager,
    appSheetDisplayController: AdScreenRenderer,
    assetCacheCleaner: ItemDao,
    rewardsManager: RewardsManager,
    imageLoader: ImageRepository,
    adPicker: AdSelector
) {
    /**
     * Some parameters are passed under other names: adPicker becomes fullscreenVideoAdPicker and
     * mediationOverrideUpdater becomes mediationOverrideCache. The manager gets its own Logger
     * tagged with the AdShowManager class.
     */
    val manager = AdShowManager(
        breathMonitor = monitor,
        repository = repository,
        storage = storage,
        rewardsManager = rewardsManager,
        fullscreenVideoAdPicker = adPicker,
        appSheetDisplayController = appSheetDisplayController,
        configProvider = configProvider,
        mediationOverrideCache = mediationOverrideUpdater,
        assetCacheCleaner = assetCacheCleaner,
        imageLoader = imageLoader,
        appStore = appStore,
        inAppPurchaseManager = inAppPurchaseManager,
        logger = Logger(logTag(AdShowManager::class.java))
    )
}

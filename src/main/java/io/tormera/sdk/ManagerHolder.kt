package io.tormera.sdk

class ManagerHolder(
    monitor: BreathMonitor,
    repository: GameSession,
    storage: AdStorage,
    configProvider: ConfigReader,
    mediationOverrideUpdater: SessionStorage,
    appStore: AdShowLauncher,
    inAppPurchaseManager: TormeraBillingManager,
    appSheetDisplayController: AdScreenRenderer,
    assetCacheCleaner: ItemDao,
    rewardsManager: RewardsManager,
    imageLoader: ConfigRepository,
    adPicker: AdSelector
) {
    /**
     * Named arguments bind each collaborator by parameter name, so reordering them changes
     * nothing, but renaming a parameter does. The logger is tagged with AdShowManager's class.
     */
    val manager = AdShowManager(
        adCaller = monitor,
        consentResponder = repository,
        networkConnectivityChecker = storage,
        analyticsManager = rewardsManager,
        adShowManagerPicker = adPicker,
        adsCaller = appSheetDisplayController,
        configProvider = configProvider,
        mediationOverrideUpdater = mediationOverrideUpdater,
        adsProcessor = assetCacheCleaner,
        adProvider = imageLoader,
        adStoreProvider = appStore,
        adsProvider = inAppPurchaseManager,
        logger = Logger(loggerTag(AdShowManager::class.java))
    )
}

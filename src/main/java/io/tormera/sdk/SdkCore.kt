/*
 * Builds and owns the SDK's object graph, then starts, drives and shuts it down. configure must
 * run before any other method, because every component sits in a lateinit property and is read
 * without a check. It wires shared instances into many consumers: one AppStore, one
 * AppSheetPreloader, one BreathMonitor and one InAppPurchaseManager each serve several
 * controllers. startSdk then brings services up in a fixed sequence, and shutdown pauses, stops
 * and destroys them. Ad readiness checks, banner views and show requests are handed to the
 * selector, BannerAdRoller and ManagerHolder built here.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Context
import io.tormera.sdk.internal.monitor.AppStateMonitor
import kotlinx.coroutines.Dispatchers

/**
 * Reading any component before configure has assigned it throws
 * UninitializedPropertyAccessException.
 */
internal class SdkCore(
    private val networkMonitor: NetworkMonitor,
    private val repository: AdRepository,
    private val logger: Logger,
) {

    lateinit var monotonicClocking: TimeSyncSource
    lateinit var fileStorage: AppFileStorage
    lateinit var adSelector: AdSelector
    lateinit var purchaseSelector: AdSelector
    lateinit var imageLoader: ImageStore
    lateinit var imageSource: ImageRepository
    lateinit var assetStore: AssetFileStore
    lateinit var adShowLauncher: AdShowLauncher
    lateinit var adScreenRenderer: AdScreenRenderer
    lateinit var cacheManager: ItemDao
    lateinit var appStateMonitor: AppStateMonitor
    lateinit var breathMonitor: BreathMonitor
    lateinit var synchronizer: LifecycleCallbacks
    lateinit var controller: ManagerHolder
    lateinit var rewardsManager: RewardsManager
    lateinit var analyticsSynchronizer: AnalyticsSynchronizer

    lateinit var manifestSynchronizer: ConfigFetchCoordinator

    lateinit var bannerAdRoller: BannerAdRoller
    lateinit var inAppPurchaseManager: InAppPurchaseManager
    lateinit var googlePlayInstallReferrerTracker: InstallReferrerHandler
    lateinit var purchaseReminder: ChaserController
    private lateinit var configProvider: ConfigReader

    /** Picks as adSelector does but records no pick, so isAdReady doesn't move the rotation on. */
    private lateinit var readySelector: AdSelector

    /**
     * Builds the SDK's object graph from the process-wide services handed in by TormeraAds.
     */
    fun configure(
        monotonicClock: ServerTimeSync,
        context: Context,
        batteryMonitor: BatteryMonitor,
        apiKey: String,
        purchaseObserver: PurchaseObserver,
        idProvider: SdkComponents,
        httpClient: RequestExecutor,
        storage: LocalStorage,
        purchaseCache: PurchaseCache,
        manifestCache: AuthStateStore,
        configProvider: ConfigReader,
        billingConfigCache: BillingConfigManager,
        activePurchasesCache: ActivePurchaseSyncer,
        capabilitiesCache: CapabilitiesCache,
        userContextCache: UserContextCache,
        sessionDepthCache: EventTrackerImpl,
        userContextMonitor: UnitTask,
    ) {
        this.configProvider = configProvider
        monotonicClocking = monotonicClock
        fileStorage = AppFileStorage(context, logger)
        // The three selectors share configProvider and storage but each gets its own
        // AdPlayerFactory. The purchase selector picks from the BANNER pool.
        adSelector = AdSelector(AdPickerType.FULLSCREEN, configProvider, storage, AdPlayerFactory(fileStorage.rootPath), logger)
        // The storage is delegated with saveUsage overridden as a no-op, so every other
        // LocalStorage call still reaches the real storage.
        readySelector = AdSelector(AdPickerType.FULLSCREEN, configProvider, object : LocalStorage by storage {
            override fun saveUsage(type: AdPickerType, usage: UsageSet) = Unit
        }, AdPlayerFactory(fileStorage.rootPath), logger)
        purchaseSelector = AdSelector(AdPickerType.BANNER, configProvider, storage, AdPlayerFactory(fileStorage.rootPath), logger)
        imageLoader = FileImageLoader(fileStorage, logger)
        imageSource = ImageLoader(httpClient, imageLoader, logger)
        assetStore = AssetStore(fileStorage, logger)
        // The same AppStore instance serves as adShowLauncher and is also handed to BannerAdRoller
        // and ChaserController.
        val appStore = AppStore(logger)
        adShowLauncher = appStore
        // This single preloader is at once the adScreenRenderer and a dependency of the cache
        // manager and ContentManager, so they all share its state.
        val appSheetPreloader = AppSheetPreloader(networkMonitor, configProvider, context, logger, Dispatchers.IO, Dispatchers.Main)
        adScreenRenderer = appSheetPreloader
        // Needs assetStore and imageLoader, so it must come after them.
        cacheManager = AdCacheManager(assetStore, imageLoader, repository.segments, repository.state, appSheetPreloader, logger)
        // Taken from ServiceContainer rather than built here, so it is shared beyond this
        // instance.
        appStateMonitor = ServiceContainer.appStateMonitor
        breathMonitor = BreathMonitor(networkMonitor, appStateMonitor, logger)
        rewardsManager = RewardsManager(repository, cacheManager, logger, Dispatchers.IO)
        inAppPurchaseManager = InAppPurchaseManager(
            context,
            breathMonitor,
            manifestCache,
            purchaseObserver,
            billingConfigCache,
            activePurchasesCache,
            purchaseCache,
            repository.dataSource,
            logger,
            Dispatchers.IO,
        )
        googlePlayInstallReferrerTracker = InstallReferrerHandler(context, storage, repository.dataSource, logger, Dispatchers.IO)
        // Shared by ContentManager for fetched products and by AppStateSyncer.
        val productRepository = ProductRepository(inAppPurchaseManager, purchaseCache, logger, Dispatchers.IO)
        val contentManager = ContentManager(
            context,
            ManifestFetcher(apiKey, idProvider, ServiceContainer.repository(context), httpClient, billingConfigCache, activePurchasesCache, userContextCache, sessionDepthCache, logger),
            storage,
            manifestCache,
            capabilitiesCache,
            AdAssetLoader(AssetDownloader(assetStore, httpClient, logger), imageSource, logger, Dispatchers.IO),
            productRepository,
            repository.segments,
            cacheManager,
            appSheetPreloader,
            logger,
        )
        // Kept in its own field so startSdk can call fetchConfig directly, and also placed in the
        // synchronizer group so it follows the group's resume, pause and destroy.
        manifestSynchronizer = ConfigFetchCoordinator(contentManager, breathMonitor, logger, configProvider, networkMonitor, userContextMonitor, Dispatchers.IO)
        // Resuming, pausing or destroying the group applies to the event sync with AppsFlyer
        // tracking, the app-state sync and the config fetch.
        synchronizer = DataSynchronizerGroup(
            listOf(
                SyncController(breathMonitor, repository.events, AppsFlyerTracker(idProvider, httpClient, repository, logger, Dispatchers.IO), logger, Dispatchers.IO),
                AppStateSyncer(breathMonitor, repository.segments, productRepository, logger, Dispatchers.IO),
                manifestSynchronizer,
            )
        )
        // Three trackers share the API key, repository and HTTP client; only the first also reads
        // the tracker config state from manifestCache.
        analyticsSynchronizer = AnalyticsSynchronizer(
            repository.dataSource,
            listOf(
                AnalyticsTracker(apiKey, repository, httpClient, manifestCache.trackerConfigState, logger, Dispatchers.IO),
                MediumPriorityService(apiKey, repository, httpClient, logger, Dispatchers.IO),
                HighPriorityClient(apiKey, repository, httpClient, logger, Dispatchers.IO),
            ),
            logger,
            Dispatchers.IO,
        )
        controller = ManagerHolder(
            breathMonitor,
            repository,
            storage,
            configProvider,
            capabilitiesCache,
            adShowLauncher,
            inAppPurchaseManager,
            adScreenRenderer,
            cacheManager,
            rewardsManager,
            imageSource,
            adSelector,
        )
        bannerAdRoller = BannerAdRoller(
            breathMonitor,
            storage,
            repository,
            appStore,
            configProvider,
            rewardsManager,
            imageSource,
            purchaseSelector,
            inAppPurchaseManager,
            logger,
            Dispatchers.Main,
        )
        purchaseReminder = ChaserController(repository, inAppPurchaseManager, rewardsManager, breathMonitor, configProvider, imageSource, appStore, logger, Dispatchers.Main, Dispatchers.IO)
    }

    /**
     * The steps run one after another as suspend calls. Segments are reloaded and time is synced
     * before billing connects and config is fetched, and the purchase reminder is attached to the
     * activity last.
     */
    suspend fun startSdk(activity: Activity) {
        try {
            repository.segments.reloadSegments()
            monotonicClocking.syncWithServer()
            googlePlayInstallReferrerTracker.start()
            inAppPurchaseManager.connectBilling()
            manifestSynchronizer.fetchConfig()
            rewardsManager.start()
            analyticsSynchronizer.start()
            synchronizer.resume()
            purchaseReminder.attach(activity)
        } catch (error: Exception) {
            // If any step throws, analytics is still started before the error is rethrown to the
            // caller.
            analyticsSynchronizer.start()
            throw error
        }
    }

    fun shutdown() {
        // The synchronizer group is paused before analytics stops and is destroyed only
        // afterwards.
        synchronizer.pause()
        analyticsSynchronizer.stop()
        synchronizer.destroy()
        breathMonitor.stop()
        rewardsManager.stop()
        bannerAdRoller.destroyAll()
        inAppPurchaseManager.disconnect()
        // Clears a process-wide registry, which affects more than this instance.
        AdCommunicationRegistry.reset()
    }

    fun createAdView(activity: Activity, adListener: AdViewListener): TormeraAdView =
        bannerAdRoller.addAdViewHolder(activity, adListener)

    /**
     * Throws the ShowError that tells why no ad can be shown; returns when one is ready.
     */
    fun isAdReady(adFlowParams: AdFlowParams) {
        // The enabled check runs first and can throw before any ad is selected.
        AdShowValidator.checkAdsEnabled(configProvider, breathMonitor)
        val ads = repository.segments.activeSegments
        // readySelector is used here so that checking readiness does not record usage.
        AdShowValidator.selectAd(ads, readySelector.selectAdPlayer(ads, adFlowParams), adFlowParams)
    }

    suspend fun confirmPurchase(product: TormeraPurchasedProduct) = inAppPurchaseManager.confirmPurchase(product)

    suspend fun showAd(
        activity: Activity,
        adType: AdType,
        listener: ShowListener,
        params: AdFlowParams,
        extraParams: Map<String, Any>,
    ): Boolean {
        // Returns true whenever the manager's showAd completes without throwing.
        controller.manager.showAd(activity, adType, listener, params, extraParams)
        return true
    }
}

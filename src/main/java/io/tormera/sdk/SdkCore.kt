package io.tormera.sdk

import android.app.Activity
import io.tormera.sdk.internal.monitor.AppStateMonitor

internal class SdkCore(
    private val networkMonitor: NetworkMonitor,
    private val repository: GameSession,
    private val logger: Logger3,
) {

    /**
     * Each lateinit dependency must be assigned before startSdk or shutdown reads it, or access
     * throws.
     */
    lateinit var monotonicClocking: TimeSyncSource
    lateinit var fileStorage: AppFileStorage
    lateinit var adSelector: AdSelector
    lateinit var purchaseSelector: AdSelector
    lateinit var imageLoader: ImageLoader2
    lateinit var imageSource: ConfigRepository
    lateinit var sessionManager: FileUploader
    lateinit var networkRequester: AdShowLauncher
    lateinit var timeoutTimer: AdScreenRenderer
    lateinit var cacheManager: ItemDao
    lateinit var appStateMonitor: AppStateMonitor
    lateinit var breathMonitor: BreathMonitor
    lateinit var synchronizer: LifecycleCallbacks
    lateinit var controller: ManagerHolder
    lateinit var rewardsManager: RewardsManager
    lateinit var analyticsSynchronizer: AnalyticsSynchronizer

    lateinit var manifestSynchronizer: ConfigFetchCoordinator

    lateinit var bannerAdRoller: BannerAdRoller
    lateinit var inAppPurchaseManager: TormeraBillingManager
    lateinit var googlePlayInstallReferrerTracker: InstallReferrerHandler
    lateinit var purchaseReminder: ChaserController

    suspend fun startSdk(activity: Activity) {
        // Steps run in order, and one that throws skips all later steps.
        try {
            repository.segments.clearSegments()
            monotonicClocking.synchronize()
            googlePlayInstallReferrerTracker.start()
            inAppPurchaseManager.connectBilling()
            manifestSynchronizer.fetchConfig()
            rewardsManager.start()
            analyticsSynchronizer.start()
            synchronizer.start()
            purchaseReminder.attach(activity)
        } catch (error: Exception) {
            // Analytics is started even after a failure. If the failure came after it started,
            // start runs a second time. The original error is then rethrown.
            analyticsSynchronizer.start()
            throw error
        }
    }

    fun shutdown() {
        // The synchronizer is stopped before it is released.
        synchronizer.stop()
        analyticsSynchronizer.stop()
        synchronizer.release()
        breathMonitor.stop()
        rewardsManager.stop()
        bannerAdRoller.destroyAll()
        inAppPurchaseManager.disconnect()
        AdCommunicationRegistry.reset()
    }

    fun createAdView(activity: Activity, listener: AdViewListener): TormeraAdView =
        bannerAdRoller.addAdViewHolder(activity, listener)

    fun showAd(adFlowSource: AdFlowParams): Boolean {
        controller.manager.present(adFlowSource)
        // Always returns true, so a failing present surfaces only as an exception.
        return true
    }
}

package io.tormera.sdk

import android.content.Context

/**
 * Turns the backend manifest into stored ads: fetches it, keeps it in the prefs and the manifest
 * and capabilities holders, downloads the assets and product details of its ads, and replaces the
 * stored ads with them.
 */
internal class ContentManager(
    private val context: Context,
    private val manifestFetcher: ManifestFetcher,
    private val storage: LocalStorage,
    private val manifestCache: AuthStateStore,
    private val capabilitiesCache: CapabilitiesCache,
    private val assetLoader: ItemTransformer,
    private val productRepository: SegmentFilter,
    private val segments: SegmentStore,
    private val cacheManager: ItemDao,
    private val appSheetPreloader: AppSheetPreloader,
    private val logger: Logger,
) {
    /**
     * The start-up fetch: onDone runs once the ads are stored; a failure is thrown to the caller.
     */
    suspend fun initialiseAds(onDone: () -> Unit) {
        storeManifest()
        onDone()
    }

    suspend fun fetchAndStoreManifest(reason: FetchReason) {
        logger.d { "fetchAndStoreManifest - reason = $reason" }
        storeManifest()
    }

    private suspend fun storeManifest() {
        val manifest = manifestFetcher.loadManifest(context).manifest
        storage.setManifest(manifest)
        manifestCache.accept(manifest)
        capabilitiesCache.accept(manifest)

        val ads = manifest.ads.orEmpty().map { it.toAdvertising() }
        val removed = segments.getPendingSegments().filter { stored -> ads.none { it.id == stored.id } }
        logger.d { "storeManifest - ads = ${ads.joinToString { it.id }}, removed = ${removed.joinToString { it.id }}" }
        if (removed.isNotEmpty()) {
            segments.removeSegments(removed)
            cacheManager.removeAds(removed)
            appSheetPreloader.onSegmentsRemoved(removed)
        }

        val loaded = productRepository.filterSegments(assetLoader.transformItems(ads))
        segments.insertSegments(loaded)
        appSheetPreloader.onSegmentsAdded(loaded)
        cacheManager.clearAll()

        storage.setGeneralStorage(
            storage.generalStorage.apply { timestampSinceLastSuccessfulManifestDataSync = System.currentTimeMillis() }
        )
    }
}

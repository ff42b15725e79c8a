package io.tormera.sdk

internal class AdCacheManager(
    private val assetCache: AssetFileStore,
    private val imageCache: ImageStore,
    private val adRepository: SegmentStore,
    private val rewardRepository: StorableEntryDao,
    private val appSheetRepository: ReadTracker,
    private val logger: Logger
) : ItemDao {

    override suspend fun removeAds(items: List<Advertising>) {
        logger.d(items.joinToString { it.id })

        // Clean asset cache
        val adIds = items.map { it.id }
        adIds.forEach { assetCache.deleteByKey(it) }

        // Transform urls for removal
        val adUrlsForDeletion = getAdUrls(items).distinct()
        // Urls are de-duplicated first; any url still referenced elsewhere survives the cleanup.
        cleanImageCache(adUrlsForDeletion)
    }

    override suspend fun removeItems(rewards: List<Reward>) {
        logger.d(rewards.joinToString { it.id })

        // Transform remote urls for removal
        val adUrlsForDeletion = rewards.mapNotNull { reward -> reward.advertising.adUrl() }

        // An empty list skips the repository lookups entirely.
        if (adUrlsForDeletion.isNotEmpty()) {
            // Clean image cache
            cleanImageCache(adUrlsForDeletion)
        }
    }

    /**
     * A url is removed only if no unclaimed reward and no pending segment references it, so shared
     * images stay cached.
     */
    private suspend fun cleanImageCache(adUrlsForDeletion: List<String>) {

        // Get ad urls which should be preserved
        val pendingAds = adRepository.getPendingSegments()
        val unclaimedUrls = rewardRepository.queryEntries(false)
            .mapNotNull { it.advertising.adUrl() }
        val preservedUrls = getAdUrls(pendingAds)

        // Exclude urls to preserve
        val toBeCleaned = adUrlsForDeletion.filter { it !in unclaimedUrls && it !in preservedUrls }
        logger.d("cleanImageCache - iconsForDeletion = ${toBeCleaned.joinToString()}")

        // Clean image cache
        toBeCleaned.forEach { imageCache.deleteImage(it) }
    }

    private fun getAdUrls(adPlayers: List<Advertising>): List<String> {
        return adPlayers.mapNotNull { it.adUrl() }
    }

    private fun getIconUrls(adPlayers: List<Advertising>): List<String> {
        return adPlayers.mapNotNull { it.targetApp?.iconUrl }
    }

    private fun Advertising.adUrl(): String? = iconUrl

    override suspend fun clearAll() {
        // With a count of zero or less, pending segments are never read.
        if (appSheetRepository.getCount() <= 0) {
            // Nothing stored in the app sheet repository
            return
        }

        // Get cached ads
        val cachedAds = adRepository.getPendingSegments()

        // Icon urls of outdated ads which are not used by any of the remaining ads
        val outdatedIconUrls = getIconUrls(cachedAds.filter { it.isOutdated })
            .toSet()
            .minus(getIconUrls(cachedAds.filter { !it.isOutdated }).toSet())

        // Mark ads as read
        logger.d(outdatedIconUrls.joinToString())
        // Example: outdated icons {a, b} and current icons {b} mark only a. An empty set is still
        // passed through.
        appSheetRepository.markAsRead(outdatedIconUrls.toList())
    }
}

/*
 * Keeps ad segments in a database and in an in-memory cache, and keeps the two stores in step.
 * insertSegments converts each Advertising into a StorableAdvertising tree, writes the rows, then
 * hands the original objects to cacheUpdater. reloadSegments does the reverse: it reads the rows,
 * drops incomplete ones, rebuilds Advertising objects and gives them to cacheUpdater. The three
 * getters read only from cache, never from the database. removeSegments and release change both
 * stores; release clears the cache at once and deletes the rows later in a coroutine that nobody
 * waits for.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.storage.database.StorableAdvertising
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private const val LOG_TAG = "AdvertisingRepository"

/**
 * Implements SegmentStore on top of three collaborators. database holds the persisted rows,
 * cacheUpdater receives inserts and removals, and cache serves the reads. All logging goes through
 * logger under LOG_TAG.
 */
internal class AdvertisingRepository(
    private val database: AbstractStorage<StorableAdvertising>,
    private val cache: SegmentSource,
    private val cacheUpdater: AdCacheReader,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher
) : SegmentStore {

    /**
     * Writes to the database before the cache. If database.insert throws, cacheUpdater.insertAll
     * is never reached, so the cache does not gain segments that failed to store.
     */
    override suspend fun insertSegments(segments: List<Advertising>) {
        logger.d(LOG_TAG, "insertSegments: [ids=${segments.joinToString { it.id }}]")

        // Tracker lists are stored as arrays, and the reload in reloadSegments turns them back into
        // lists.
        val storableAdvertising = segments.map { ad ->
            val source = ad.source.let {
                StorableAdSource(
                    high = it.high,
                    medium = it.medium,
                    low = it.low,
                )
            }

            val tracker = ad.let {
                StorableAdTracker(
                    start = it.tracker.start.toTypedArray(),
                    first = it.tracker.first.toTypedArray(),
                    mid = it.tracker.mid.toTypedArray(),
                    third = it.tracker.third.toTypedArray(),
                    complete = it.tracker.complete.toTypedArray(),
                    resume = it.tracker.resume.toTypedArray(),
                    skip = it.tracker.skip.toTypedArray(),
                    pause = it.tracker.pause.toTypedArray(),
                    close = it.tracker.close.toTypedArray(),
                    click = it.tracker.click.toTypedArray(),
                )
            }

            // The optional skip and prompt settings stay null when absent. Present ones are copied
            // field by field, so each round trip through reloadSegments keeps their values.
            val config = ad.config.let {
                StorableAdConfig(
                    cpi = it.cpi,
                    skip = it.skip?.run {
                        StorableAdSkip(
                            countdown,
                            delay,
                        )
                    },
                    prompt = it.prompt?.run {
                        StorableAdPrompt(
                            playback,
                            dismiss,
                        )
                    },
                    audioMuted = it.audioMuted,
                )
            }

            val auction = ad.auction.let {
                StorableAdAuction(
                    bidCpi = it.bidCpi,
                    bidCpm = it.bidCpm,
                    platform = it.platform,
                )
            }

            // A null targetApp is stored as null. A present one must carry a non-null storeId,
            // because reloadSegments asserts storeId with !! when it rebuilds the AppIdentity.
            val targetApp = ad.targetApp?.let {
                StorableTargetApp(
                    storeId = it.storeId,
                    iconUrl = it.iconUrl,
                    storeName = it.storeName,
                )
            }

            // The LoadState written here encodes which Product subtype was stored, and
            // reloadSegments maps each state back to the same subtype. Both whens must change
            // together, or a reloaded row comes back as a different subtype. The error code and
            // message travel in errorCode and errorMessage.
            val inAppPurchase = when (val product = ad.inAppPurchase) {
                // A segment with no inAppPurchase is stored with a null one. If its targetApp is
                // also null, reloadSegments later drops the whole row. For example, an ad with
                // targetApp = null and inAppPurchase = null is written here but never comes back
                // from a reload.
                null -> null
                is Product.Loaded -> StorableInAppPurchase(
                    productId = product.productId,
                    type = product.type,
                    iconUrl = product.iconUrl,
                    state = LoadState.LOADED,
                    name = product.name,
                    description = product.subtitle,
                    offers = product.offers,
                )

                is Product.NotLoaded -> StorableInAppPurchase(
                    productId = product.productId,
                    type = product.type,
                    iconUrl = product.iconUrl,
                    state = LoadState.NOT_LOADED,
                )

                is Product.BillingConnectionError -> StorableInAppPurchase(
                    productId = product.productId,
                    type = product.type,
                    iconUrl = product.iconUrl,
                    state = LoadState.INVALID_BILLING_CONNECTION_ERROR,
                    errorCode = product.errorCode,
                    errorMessage = product.errorMessage,
                )

                is Product.BillingInternalError -> StorableInAppPurchase(
                    productId = product.productId,
                    type = product.type,
                    iconUrl = product.iconUrl,
                    state = LoadState.INVALID_BILLING_INTERNAL_ERROR,
                    errorCode = product.errorCode,
                    errorMessage = product.errorMessage,
                )

                is Product.MissingProductDetails -> StorableInAppPurchase(
                    productId = product.productId,
                    type = product.type,
                    iconUrl = product.iconUrl,
                    state = LoadState.INVALID_MISSING_PRODUCT_DETAILS_ERROR,
                    errorCode = product.errorCode,
                    errorMessage = product.errorMessage,
                )

                is Product.Invalid -> StorableInAppPurchase(
                    productId = product.productId,
                    type = product.type,
                    iconUrl = product.iconUrl,
                    state = LoadState.INVALID,
                )
            }

            // An error asset carries no data and is written as Asset() with its default fields.
            // reloadSegments only ever produces AdvertisingAssetNone or AdvertisingAssetPath, so
            // an error asset never survives a reload as an error.
            val asset = ad.asset.let {
                when (it) {
                    is Advertising.AdvertisingAsset.AdvertisingAssetPath -> Asset(
                        assetPath = it.assetPath,
                    )

                    is Advertising.AdvertisingAsset.AdvertisingAssetNone -> Asset(
                        isNone = true,
                    )

                    is Advertising.AdvertisingAsset.AdvertisingAssetError -> Asset()
                }
            }

            // The type is stored by its mediaType string. reloadSegments searches AdvertisingType
            // values for a matching mediaType, and a string that matches none reloads as a null
            // type.
            StorableAdvertising(
                id = ad.id,
                type = ad.type?.mediaType.orEmpty(),
                contentType = ad.contentType,
                duration = ad.duration,
                source = source,
                tracker = tracker,
                config = config,
                auction = auction,
                targetApp = targetApp,
                inAppPurchase = inAppPurchase,
                asset = asset,
                campaignId = ad.campaignId,
                isOutdated = ad.isOutdated,
            )
        }

        // Spreads the mapped list into the vararg insert, so all segments go to the database in
        // one call.
        database.insert(*storableAdvertising.toTypedArray())
        // The cache receives the caller's original objects, not objects rebuilt from the stored
        // rows.
        cacheUpdater.insertAll(segments)
    }

    /**
     * The rebuilt list is passed to cacheUpdater.insertAll, and the cache is not cleared first.
     * Whether existing entries are replaced or kept depends on insertAll.
     */
    override suspend fun reloadSegments() {
        logger.d(LOG_TAG, "clearSegments")

        // Rebuilds the cache from stored entries; incomplete entries are skipped
        val activeAdvertising = database.load().mapNotNull {
            // Any missing required part (source, tracker, config, auction or asset) makes
            // mapNotNull skip the row instead of failing the reload.
            val source = it.source ?: return@mapNotNull null
            val tracker = it.tracker ?: return@mapNotNull null
            val config = it.config ?: return@mapNotNull null
            val auction = it.auction ?: return@mapNotNull null
            val asset = it.asset ?: return@mapNotNull null

            // A row must have at least one of targetApp or inAppPurchase; a row with neither is
            // left out of the cache.
            if (it.targetApp == null && it.inAppPurchase == null) {
                return@mapNotNull null
            }

            // find returns the first AdvertisingType whose mediaType equals the stored string, or
            // null when none matches.
            val type = Advertising.AdvertisingType.values().find { type -> type.mediaType == it.type }
            val engagementSource = AdvertisingSource(
                high = source.high,
                medium = source.medium,
                low = source.low,
            )
            val adTracker = AdTrackerUrls(
                start = tracker.start.toList(),
                first = tracker.first.toList(),
                mid = tracker.mid.toList(),
                third = tracker.third.toList(),
                complete = tracker.complete.toList(),
                resume = tracker.resume.toList(),
                skip = tracker.skip.toList(),
                pause = tracker.pause.toList(),
                close = tracker.close.toList(),
                click = tracker.click.toList(),
            )
            val adConfig = Metrics(
                cpi = config.cpi,
                skip = config.skip?.run {
                    Metrics.Skip(
                        countdown = countdown,
                        delay = delay,
                    )
                },
                prompt = config.prompt?.run {
                    Metrics.Prompt(
                        playback = playback,
                        dismiss = dismiss,
                    )
                },
                audioMuted = config.audioMuted,
            )
            val adAuction = AdAuction(
                bidCpi = auction.bidCpi,
                bidCpm = auction.bidCpm,
                platform = auction.platform,
            )
            // Unlike the checks above, a stored targetApp with a null storeId is not skipped. The
            // !! throws, which aborts the whole reload, not just this row. A null storeName
            // becomes an empty string.
            val targetApp = if (it.targetApp != null) {
                AppIdentity(
                    storeId = it.targetApp!!.storeId!!,
                    iconUrl = it.targetApp!!.iconUrl,
                    storeName =  it.targetApp!!.storeName ?: ""
                )
            } else {
                null
            }

            val inAppPurchase = it.inAppPurchase?.let { inAppPurchase ->
                when (inAppPurchase.state!!) {
                    LoadState.LOADED -> Product.Loaded(
                        productId = inAppPurchase.productId!!,
                        type = inAppPurchase.type!!,
                        iconUrl = inAppPurchase.iconUrl,
                        name = inAppPurchase.name!!,
                        subtitle = inAppPurchase.description,
                        offers = inAppPurchase.offers!!,
                    )

                    LoadState.NOT_LOADED -> Product.NotLoaded(
                        productId = inAppPurchase.productId!!,
                        type = inAppPurchase.type!!,
                        iconUrl = inAppPurchase.iconUrl,
                    )

                    // Invalid is stored without errorCode or errorMessage, so it always reloads with
                    // both null.
                    LoadState.INVALID -> Product.Invalid(
                        productId = inAppPurchase.productId!!,
                        type = inAppPurchase.type!!,
                        iconUrl = inAppPurchase.iconUrl,
                        errorCode = null,
                        errorMessage = null,
                    )

                    // The three billing error states need a non-null errorCode, while errorMessage
                    // may be null. This matches insertSegments, which writes both only for these
                    // three subtypes.
                    LoadState.INVALID_BILLING_CONNECTION_ERROR -> Product.BillingConnectionError(
                        productId = inAppPurchase.productId!!,
                        type = inAppPurchase.type!!,
                        iconUrl = inAppPurchase.iconUrl,
                        errorCode = inAppPurchase.errorCode!!,
                        errorMessage = inAppPurchase.errorMessage,
                    )

                    LoadState.INVALID_BILLING_INTERNAL_ERROR -> Product.BillingInternalError(
                        productId = inAppPurchase.productId!!,
                        type = inAppPurchase.type!!,
                        iconUrl = inAppPurchase.iconUrl,
                        errorCode = inAppPurchase.errorCode!!,
                        errorMessage = inAppPurchase.errorMessage,
                    )

                    LoadState.INVALID_MISSING_PRODUCT_DETAILS_ERROR -> Product.MissingProductDetails(
                        productId = inAppPurchase.productId!!,
                        type = inAppPurchase.type!!,
                        iconUrl = inAppPurchase.iconUrl,
                        errorCode = inAppPurchase.errorCode!!,
                        errorMessage = inAppPurchase.errorMessage,
                    )
                }
            }

            // isNone takes precedence over any stored path. A row with isNone false and no
            // assetPath also reloads as AdvertisingAssetNone.
            val adAsset = if (asset.isNone) {
                Advertising.AdvertisingAsset.AdvertisingAssetNone
            } else {
                if (asset.assetPath == null) {
                    Advertising.AdvertisingAsset.AdvertisingAssetNone
                } else {
                    Advertising.AdvertisingAsset.AdvertisingAssetPath(asset.assetPath)
                }
            }
            // isOutdated is restored as stored, so the split between getActiveSegments and
            // getExpiredSegments is the same after a reload.
            return@mapNotNull Advertising(
                id = it.id,
                type = type,
                contentType = it.contentType,
                duration = it.duration,
                source = engagementSource,
                tracker = adTracker,
                config = adConfig,
                auction = adAuction,
                targetApp = targetApp,
                inAppPurchase = inAppPurchase,
                asset = adAsset,
                campaignId = it.campaignId,
                isOutdated = it.isOutdated
            )
        }

        cacheUpdater.insertAll(activeAdvertising)
    }

    /**
     * Returns what cache.get() gives, or an empty list when it returns null. It never reads the
     * database.
     */
    override fun getPendingSegments(): List<Advertising> {
        logger.d(LOG_TAG, "getPendingSegments")
        return cache.get() ?: listOf()
    }

    /**
     * Uses the opposite predicate to getExpiredSegments, which selects the outdated entries from
     * the same cache.
     */
    override fun getActiveSegments(): List<Advertising> {
        return cache.filter { !it.isOutdated }
    }

    override fun getExpiredSegments(): List<Advertising> {
        return cache.filter { it.isOutdated }
    }

    /**
     * Rows are deleted by id alone, so any stored row with a matching id is removed whatever its
     * other fields hold. The cache is updated after the database, as in insertSegments.
     */
    override suspend fun removeSegments(segments: List<Advertising>) {
        logger.d(LOG_TAG, "removeSegments: [ids=${segments.joinToString { it.id }}]")

        database.deleteByIds(segments.map(Advertising::id))
        cacheUpdater.removeAll(segments)
    }

    /**
     * The cache is emptied synchronously, but deleteAll runs in a new CoroutineScope on
     * ioDispatcher. release therefore returns before the rows are gone, and a reloadSegments that
     * runs before deleteAll completes can still read them back.
     */
    override fun release() {
        logger.d(LOG_TAG, "release")
        cacheUpdater.clear()
        CoroutineScope(ioDispatcher).launch {
            logger.d(LOG_TAG, "release: coroutine")
            database.deleteAll()
        }
    }
}

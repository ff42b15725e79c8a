/*
 * Builds and holds the SDK's storage and tracking services and exposes them through the
 * AdRepository getters. initServices must run before any getter, release or database(), since
 * every field is lateinit and reading one earlier throws UninitializedPropertyAccessException.
 * Each service gets its own DAO from the shared database, a logger named after its interface and
 * the IO dispatcher. The analytics tracker also gets a single-thread dispatcher.
 */
package io.tormera.sdk

import android.content.Context
import io.tormera.sdk.internal.storage.room.TormeraDatabase
import kotlinx.coroutines.Dispatchers

internal class ServiceRegistry(
    private val logger: Logger
) : AdRepository {

    /**
     * This single AdCache instance fills both the cache and cacheUpdater parameters of AdvertisingRepository.
     */
    private val adCache = AdCache()

    private lateinit var advertising: SegmentStore
    override fun getSegments() = advertising

    private lateinit var analytics: AdFlowStorage
    override fun getDataSource() = analytics

    private lateinit var event: EventService
    override fun getEvents() = event

    private lateinit var reward: StorableEntryDao
    override fun getState() = reward

    private lateinit var database: TormeraDatabase
    fun database() = database

    override fun release() {
        // Releases segments, events, state and data source in that order; if one release throws,
        // the later ones are skipped.
        listOf(getSegments(), getEvents(), getState(), getDataSource()).forEach { it.release() }
    }

    fun initServices(
        sessionTimestamp: Long,
        context: Context,
        database: TormeraDatabase,
        storage: LocalStorage,
        idProvider: SdkComponents,
        payloadFieldFilterer: ReasonRuleBuilder,
        payloadEnricher: AnalyticsParamsBuilder,
        sessionDepthCache: EventListProvider,
        eventsPriorityProvider: ResponseFactory,
    ) {
        this.database = database
        advertising = AdvertisingRepository(
            database.advertisingDao(),
            adCache,
            adCache,
            Logger(ClassNameUtil.getSimpleClassName(SegmentStore::class.java)),
            Dispatchers.IO,
        )

        // The tracker gets a new single-thread dispatcher named analytics-events on each call, so
        // its dispatched work runs one task at a time on one thread.
        analytics = AnalyticEventTracker(
            sessionTimestamp,
            context,
            database.analyticEventDao(),
            idProvider,
            payloadFieldFilterer,
            payloadEnricher,
            sessionDepthCache,
            storage,
            eventsPriorityProvider,
            Logger(ClassNameUtil.getSimpleClassName(AdFlowStorage::class.java)),
            DispatcherFactory.newSingleThreadDispatcher("analytics-events"),
            Dispatchers.IO
        )

        event = EventServiceImpl(
            context,
            database.advertisingEventDao(),
            idProvider,
            payloadEnricher,
            Logger(ClassNameUtil.getSimpleClassName(EventService::class.java)),
            Dispatchers.IO,
        )

        reward = RewardServiceImpl(
            database.rewardDao(),
            Logger(ClassNameUtil.getSimpleClassName(StorableEntryDao::class.java)),
            Dispatchers.IO,
        )
    }
}

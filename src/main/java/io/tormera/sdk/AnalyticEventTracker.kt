/*
 * Records analytics events by adding session, device and advertising identifiers to each one,
 * dropping fields that match filter rules and inserting the result into a database off the
 * caller's thread. The attempt-counting methods and trackEvent all lead into saveEvent. saveEvent
 * returns at once: it does the processing in a coroutine on analyticsDispatcher and then switches
 * to ioDispatcher for the insert. The attempt counters live in a persisted UsageStat that each
 * method loads, increments, reports in an event and saves back. getAll, deleteByIds and schedule
 * let callers read, trim and observe the stored queue, and release wipes it.
 */
package io.tormera.sdk

import android.content.Context
import android.os.SystemClock
import io.tormera.sdk.internal.storage.database.StorableAnalyticEvent
import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * startTime is subtracted from SystemClock.elapsedRealtime(), so it must be taken from that same
 * clock for time_since_init to mean anything.
 */
internal class AnalyticEventTracker(
        private val startTime: Long,
        private val context: Context,
        private val database: AbstractStorage<StorableAnalyticEvent>,
        private val idProvider: SdkComponents,
        private val payloadFieldFilterer: ReasonRuleBuilder,
        private val payloadEnricher: AnalyticsParamsBuilder,
        private val sessionDepthCache: EventListProvider,
        private val storage: UsageStatProvider,
        private val eventsPriorityProvider: ResponseFactory,
        private val logger: Logger,
        // Dedicated pool for data processing
        private val analyticsDispatcher: CoroutineDispatcher,
        // Dedicated pool for blocking IO operations
        private val ioDispatcher: CoroutineDispatcher
): AdFlowStorage {

    /**
     * Forwards to saveEvent with only the event, ad type and connection state.
     */
    override fun updateSession(
            event: AnalyticEventMeta,
            adType: AdType?,
            connectionState: ConnectionState?
    ) = saveEvent(event = event, adType = adType, connectionState = connectionState)

    override fun release() {
        logger.v(tag = TAG, message = "Clearing analytics events")
        // The deletion is launched in a new scope and not awaited, so release returns before the
        // rows are gone.
        CoroutineScope(ioDispatcher).launch {
            logger.v(tag = TAG, message = "Deleting all analytics events")
            database.deleteAll()
        }
    }

    override fun trackInitializeAttempt() {
        // A missing stat starts from a fresh UsageStat, and the event reports the value after the
        // increment.
        var usageStat = storage.loadUsageStat() ?: UsageStat()

        usageStat.apply { initializeAttempt += 1 }

        updateSession(AnalyticEventMeta(
                name = "initialize_attempt",
                payload = mapOf("count" to usageStat.initializeAttempt.toString())
        ))

        // saveEvent only launches its work, so this save does not wait for the event insert.
        storage.saveUsageStat(usageStat)
    }

    /**
     * A null ad leaves every ad-derived argument null.
     */
    override fun trackEvent(event: AnalyticEventMeta, ad: Ad?, connectionState: ConnectionState?, adFormat: AdFormat?) {

       return saveEvent(
               event = event,
               adType = ad?.adType,
               ad = ad?.advertising,
               placement = ad?.objectId,
               adFlowParams = ad?.adFlowSource,
               segmentControlState = ad?.segmentControlState,
               connectionState = connectionState,
               adFormat = adFormat,
               extra = ad?.extras
       )
    }


    override suspend fun getAll(): List<QueuedEvent> {
        logger.v(tag = TAG, message = "Loading queued analytics events")
        // A failed load shows up as an empty queue, not as an exception to the caller.
        val items = try {
            database.load()
        } catch (e: Exception) {
            emptyList()
        }

        return items.map { event ->
            QueueMapper.mapToQueuePayload(event)
        }
    }

    override fun saveEvent(
            event: AnalyticEventMeta,
            adType: AdType?,
            ad: Advertising?,
            placement: String?,
            adFlowParams: AdFlowParams?,
            segmentControlState: SegmentControlState?,
            connectionState: ConnectionState?,
            adFormat: AdFormat?,
            extra: Map<String, Any>?
    ) {
        // This is logged before the insert, which happens later in the coroutine.
        logger.d(tag = TAG, message = "${event.name} saved into database")
        logger.v(tag = TAG, message = "Parameters -> event: $event, adType: $adType")

        CoroutineScope(analyticsDispatcher).launch {

            // A priority from the provider overrides the event's own priority. IGNORE drops the
            // event before it is cached or stored.
            val priority = eventsPriorityProvider.process(event) ?: event.priority

            if(priority == Priority.IGNORE) return@launch


            val time = Date()
            // This value is in milliseconds, because elapsedRealtime returns milliseconds.
            val timeSinceInit = SystemClock.elapsedRealtime() - startTime

            val sessionId: String = idProvider.session.sessionId

            val cookieId: String? = idProvider.cookie.userId

            val extraParams: MutableMap<String, String> = LinkedHashMap()

            extra?.also { extras ->
                for ((key, value) in extras) {
                    // Extra values are turned into strings with toString().
                    extraParams[key] = value.toString()
                }
            }

            val basePayload: MutableMap<String, String> = HashMap()

            basePayload["time_since_init"] = timeSinceInit.toString()

            val payload = payloadEnricher.buildParams(
                    context = context,
                    adType = adType,
                    advertising = ad,
                    eventObjectId = placement,
                    flowParams = adFlowParams,
                    segmentControlState = segmentControlState,
                    connectionState = connectionState,
                    clickSource = adFormat,
                    timestamp = time.formatIso8601()
            )

            // LOWEST-priority events carry no device or advertising identifiers.
            val advertisingPayload = if(priority != Priority.LOWEST){
                val gaid: String = idProvider.advertising.name
                val androidID: String = idProvider.android.androidId
                val appSetId = idProvider.settings.appSetId
                val adjustId = idProvider.configManager.cachedId
                val appsflyerId = idProvider.reporter.cachedId

                buildMap<String, String> {
                    put("gaid", gaid)
                    put("android_id", androidID)
                    // Identifiers that are absent are left out rather than stored as empty values.
                    appSetId?.let { put("app_set_id", it) }
                    adjustId?.let { put("adjust_id", it) }
                    appsflyerId?.let { put("appsflyer_id", it) }
                }
            }else{
                emptyMap()
            }


            // Map plus lets later maps win on a key clash. For example, an extras entry named
            // time_since_init replaces the computed value, and an event payload key gaid replaces
            // the identifier.
            val mergedPayload =
                    payload + advertisingPayload + event.payload + basePayload + extraParams

            val rules = payloadFieldFilterer.buildRules()

            // An entry is kept only if no rule matches it.
            val primitivePayload = mergedPayload.filter { (key, value) ->
                rules.none { it.matches(key, value) }
            }

            // List payloads are checked with matchesAny against a separately built rule set.
            val listRules = payloadFieldFilterer.buildRules()

            val listPayload = event.stringListPayload.filter { (key, value) ->
                listRules.none { it.matchesAny(key, value) }
            }

            // A list entry replaces a primitive entry that has the same key.
            val combinedPayload = primitivePayload + listPayload

            // The session-depth cache receives the filtered payload, before the database write.
            sessionDepthCache.track(
                    SessionDepthAnalyticEvent(
                            name = event.name,
                            payload = combinedPayload
                    )
            )

            val entity = StorableAnalyticEvent(
                    id = UuidGenerator.instance.generateUuid().toString(),
                    eventName = event.name,
                    timestamp = time.time,
                    sessionId = sessionId,
                    cookieId = cookieId,
                    params = ServiceContainer.gson.toJson(combinedPayload),
                    priority = priority
            )

            logger.v(tag = TAG, message = "Event: $event")

            withContext(ioDispatcher){
                database.insert(entity)
            }
        }
    }

    /**
     * Unlike getAll, exceptions from the delete reach the caller.
     */
    override suspend fun deleteByIds(ids: List<String>) {

        logger.v(tag = TAG, message = "deleteEvents - ids = $ids")
        database.deleteByIds(ids)
    }

    override fun trackShowAttempt(adType: AdType, adFlowSource: AdFlowParams) {

        var usageStat = storage.loadUsageStat() ?: UsageStat()

        // Each ad type bumps only its own counter and reports the new value. For example,
        // showRewardedAttempt of 2 becomes 3, and the event carries count "3".
        val attempt = when (adType) {
            AdType.REWARDED -> usageStat.apply { showRewardedAttempt += 1 }.showRewardedAttempt
            AdType.INTERSTITIAL -> usageStat.apply { showInterstitialAttempt += 1 }.showInterstitialAttempt
            AdType.BANNER -> usageStat.apply { showBannerAttempt += 1 }.showBannerAttempt
        }

        updateSession(
                AnalyticEventMeta(
                        name = "show_attempt",
                        payload = mapOf("count" to attempt.toString()) + adFlowSource.toParams()
                ),
                adType
        )

        storage.saveUsageStat(usageStat)
    }


    override fun trackHideAttempt(adType: AdType){
        var usageStat = storage.loadUsageStat() ?: UsageStat()

        val attempt = when (adType) {
            // Rewarded and interstitial ads throw before any event is logged or any stat is saved.
            AdType.REWARDED -> throw IllegalStateException("Cannot hide rewarded ad")
            AdType.INTERSTITIAL -> throw IllegalStateException("Cannot hide interstitial ad")
            AdType.BANNER -> usageStat.apply { hideBannerAttempt += 1 }.hideBannerAttempt
        }

        updateSession(
                AnalyticEventMeta(
                        name = "hide_attempt",
                        payload = mapOf("count" to attempt.toString()),
                ),
                adType
        )
        storage.saveUsageStat(usageStat)
    }

    override fun schedule(changed: () -> Unit): BlockHolder {
        logger.v(tag = TAG, message = "Observing analytics events")
        // The callback fires on changes to stored analytics events, and the returned holder comes
        // straight from the database.
        return database.observe(StorableAnalyticEvent::class.java, changed)
    }



    companion object {
        private val TAG = AnalyticEventTracker::class.java.simpleName
    }
}

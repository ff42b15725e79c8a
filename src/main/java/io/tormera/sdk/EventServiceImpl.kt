/*
 * recordEvent turns an ad event into stored rows, loadEvents reads them back as Event values, and
 * the sender passes the sent ids to clearIds. schedule ties an action to changes in the event
 * table, and release empties that table.
 */
package io.tormera.sdk

import android.content.Context
import io.tormera.sdk.internal.storage.database.StorableAdvertisingEvent
import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Stores one tracker event per tracker URL the ad gives for an ad event, with the event
 * parameters as JSON payload, for the ad tracker to send.
 */
internal class EventServiceImpl(
    private val context: Context,
    private val database: AdvertisingEventDaoBase,
    private val idProvider: SdkComponents,
    private val payloadEnricher: AnalyticsParamsBuilder,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher,
) : EventService {

    /**
     * A missing tracker becomes an empty string and a missing payload becomes an empty JSON
     * object. eventType must hold an AdEvent name, or the mapping throws.
     */
    override suspend fun loadEvents(): List<Event> =
        database.load().map { Event(it.id, it.tracker ?: "", it.payload ?: "{}", AdEvent.valueOf(it.eventType!!)) }

    override suspend fun clearIds(ids: List<String>) {
        logger.v("clearIds - ids = $ids")
        // The ids are the Event ids that loadEvents returned.
        database.deleteByIds(ids)
    }

    override fun recordEvent(
        adEvent: AdEvent,
        adType: AdType?,
        advertising: Advertising?,
        objectId: String?,
        flowParams: AdFlowParams?,
        segmentControlState: SegmentControlState?,
        connectionState: ConnectionState?,
        adFormat: AdFormat?,
        extra: Map<String, Any>?,
    ) {
        val urls = advertising?.let { getUrls(it, adEvent) }.orEmpty()
        logger.d("showAd - $adEvent, ${urls.size} tracker urls")
        // With no advertising or no tracker URLs for the event, nothing is stored and no coroutine
        // starts.
        if (urls.isEmpty()) return
        // The call returns before the rows are written.
        CoroutineScope(ioDispatcher).launch {
            // One Date supplies both the ISO time in the payload and the row's millisecond time,
            // so the two always agree.
            val time = Date()
            // The extra values are turned into strings and added last, so on a shared key the
            // extra value wins; for example, extra level 3 is stored as "3".
            val params = payloadEnricher.buildParams(
                context,
                adType,
                advertising,
                objectId,
                flowParams,
                segmentControlState,
                connectionState,
                adFormat,
                time.formatIso8601(),
            ) + extra.orEmpty().mapValues { it.value.toString() }
            val payload = ServiceContainer.gson.toJson(params)
            // There is one row per URL, each with a new UUID. For example, two click URLs give two
            // rows with the same payload, time, session id and user id.
            val events = urls.map { url ->
                StorableAdvertisingEvent(
                    UuidGenerator.instance.generateUuid().toString(),
                    advertising?.id,
                    time.time,
                    adEvent.name,
                    url,
                    payload,
                    idProvider.session.sessionId,
                    idProvider.cookie.userId,
                )
            }
            database.insert(*events.toTypedArray())
        }
    }

    /**
     * Takes every argument except the connection state and the format from the Ad.
     */
    override fun recordAdEvent(eventName: AdEvent, ad: Ad, connectionState: ConnectionState?, showOptions: AdFormat?) =
        recordEvent(
            eventName,
            ad.adType,
            ad.advertising,
            ad.objectId,
            ad.adFlowSource,
            ad.segmentControlState,
            connectionState,
            showOptions,
            ad.extras,
        )

    /**
     * The holder returned by the database's observer for the event table is passed straight back
     * to the caller.
     */
    override fun schedule(action: () -> Unit): BlockHolder =
        database.observe(StorableAdvertisingEvent::class.java, action)

    override fun release() {
        // Returns at once; the deletion of every stored event runs later on the IO dispatcher.
        CoroutineScope(ioDispatcher).launch { database.deleteAll() }
    }
}

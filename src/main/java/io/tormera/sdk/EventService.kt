package io.tormera.sdk

/**
 * Ad tracker events: stored per tracker URL when an ad event happens, loaded for sending and
 * cleared once sent. Arguments left out are null.
 */
internal interface EventService : Releasable, DeferredActionScheduler {
    suspend fun loadEvents(): List<Event>

    suspend fun clearIds(ids: List<String>)

    fun recordEvent(
        adEvent: AdEvent,
        adType: AdType?,
        advertising: Advertising?,
        objectId: String?,
        flowParams: AdFlowParams?,
        segmentControlState: SegmentControlState?,
        connectionState: ConnectionState? = null,
        adFormat: AdFormat? = null,
        extra: Map<String, Any>? = null,
    )

    fun recordAdEvent(eventName: AdEvent, ad: Ad, connectionState: ConnectionState? = null, showOptions: AdFormat? = null)
}

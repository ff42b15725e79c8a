package io.tormera.sdk

/**
 * Analytics event store. The suspend members deliver their result when done; the rest return at
 * once. Arguments left out are null.
 */
internal interface AdFlowStorage : Releasable, DeferredActionScheduler {
    fun saveEvent(
        event: AnalyticEventMeta,
        adType: AdType?,
        ad: Advertising? = null,
        placement: String? = null,
        adFlowParams: AdFlowParams? = null,
        segmentControlState: SegmentControlState? = null,
        connectionState: ConnectionState? = null,
        adFormat: AdFormat? = null,
        extra: Map<String, Any>? = null,
    )

    fun updateSession(event: AnalyticEventMeta, adType: AdType? = null, connectionState: ConnectionState? = null)

    fun trackEvent(event: AnalyticEventMeta, ad: Ad? = null, connectionState: ConnectionState? = null, adFormat: AdFormat? = null)

    fun trackHideAttempt(adType: AdType)

    fun trackInitializeAttempt()

    fun trackShowAttempt(adType: AdType, adFlowSource: AdFlowParams)

    suspend fun getAll(): List<QueuedEvent>

    suspend fun deleteByIds(ids: List<String>)
}
